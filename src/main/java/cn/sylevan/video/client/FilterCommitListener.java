/*
 * Handles the popup's commit button: it closes the popup and, when at least one tag is selected,
 * opens a FilterResultFragment in MainActivity carrying the channel, the selected tags and the
 * full dimension list.
 */
package cn.sylevan.video.client;

import android.os.Bundle;
import android.view.View;

import cn.sylevan.video.client.domain.ImTag;

import java.util.ArrayList;
import java.util.Map;

class FilterCommitListener implements View.OnClickListener {
    final FilterPopup owner;

    FilterCommitListener(FilterPopup owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {

        if (owner.popupWindow.isShowing())
            owner.popupWindow.dismiss();

        // With nothing selected, the click only closes the popup.
        if (owner.selectedTags.size() == 0) return;

        FilterResultFragment fr = new FilterResultFragment();

        Bundle b = new Bundle();
        b.putParcelable("channel", owner.channel);
        // The tags come from a HashMap, so their order in this list is not fixed.
        ArrayList<ImTag> tags = new ArrayList<ImTag>();
        for (Map.Entry<String, ImTag> item : owner.selectedTags.entrySet()) {
            tags.add(item.getValue());
        }

        b.putParcelableArrayList("tags", tags);
        b.putParcelableArrayList("dimensionsList", owner.dimensions);

        fr.setArguments(b);
        ((MainActivity) owner.context).switchContent(fr);
    }
}

/*
 * Toggles a tag in the filter popup's selection and then redraws the popup.
 */
package cn.sylevan.video.client;

import android.view.View;
import android.widget.TextView;

import cn.sylevan.video.client.domain.ImDimension;
import cn.sylevan.video.client.domain.ImTag;

// 普通标签点击监听器
class TagClickListener implements View.OnClickListener {
    final FilterPopup owner;
    private final ImDimension dimension;

    TagClickListener(FilterPopup owner, ImDimension dimension) {
        this.owner = owner;
        this.dimension = dimension;
    }

    @Override
    public void onClick(View v) {
        TextView btn = (TextView) v;
        ImTag t = (ImTag) btn.getTag();
        //如果标签尚未被选中，把标签选中
        if (owner.selectedTags.containsValue(t) == false) {
            owner.selectedTags.put(dimension.getName(), t);
        } else {
            owner.selectedTags.remove(dimension.getName());
        }

        // Colors are set only while views are built, so the filters are rebuilt to show the
        // change.
        owner.filterContainer.removeAllViews();
        owner.buildFilters();
    }
}

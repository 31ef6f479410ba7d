/*
 * Opens SearchActivity from the fragment held by the owning DimensionsTask when the bound view is
 * clicked.
 */
package cn.sylevan.video.client;

import android.content.Intent;
import android.view.View;

class DimensionsSearchClickListener implements View.OnClickListener {
    DimensionsSearchClickListener(DimensionsTask owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(owner.fragment.getActivity(), SearchActivity.class);
        // Started through the fragment rather than through its activity.
        owner.fragment.startActivity(intent);
    }

    final DimensionsTask owner;
}

/*
 * Title bar search action: a click opens SearchActivity, started through the fragment from its
 * activity context.
 */
package cn.sylevan.video.client;

import android.content.Intent;
import android.view.View;

class RecommendSearchClickListener implements View.OnClickListener {
    final RecommendFragment fragment;

    RecommendSearchClickListener(RecommendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.fragment.getActivity(), SearchActivity.class);
        this.fragment.startActivity(intent);
    }
}

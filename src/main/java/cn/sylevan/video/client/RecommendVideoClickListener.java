/*
 * Opens the detail screen for a recommended video, taking the video id from the tapped view's tag.
 */
package cn.sylevan.video.client;

import android.content.Intent;
import android.view.View;

class RecommendVideoClickListener implements View.OnClickListener {

    final RecommendFragment.ChannelAdapter adapter;

    RecommendVideoClickListener(RecommendFragment.ChannelAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        Intent detailIntent = new Intent(adapter.fragment.getActivity(), DetailActivity.class);
        // The tag must be set and its text must be an integer; a null tag or non-numeric text
        // throws instead of opening the screen.
        detailIntent.putExtra("videoId", Integer.valueOf(v.getTag().toString()));
        adapter.fragment.startActivity(detailIntent);
    }
}

/*
 * Opens a related video: it resets the player, parses the video id from the clicked view's tag,
 * starts a new DetailActivity with that id as the videoId extra and finishes the current detail
 * screen.
 */
package cn.sylevan.video.client;

import android.content.Intent;
import android.view.View;

class RelatedVideoClickListener implements android.view.View.OnClickListener {
	final DetailActivity.RecommendPanel.RecommendItem owner;

	RelatedVideoClickListener(DetailActivity.RecommendPanel.RecommendItem owner) {
		super();
		this.owner = owner;
	}

	public void onClick(View v) {
		owner.panel.activity.videoView.reset();
		owner.panel.activity.videoId = Integer.valueOf(v.getTag().toString());
		Intent i = new Intent(owner.panel.activity, DetailActivity.class);
		i.putExtra("videoId", owner.panel.activity.videoId);
		owner.panel.activity.startActivity(i);
		owner.panel.activity.finish();
	}

}

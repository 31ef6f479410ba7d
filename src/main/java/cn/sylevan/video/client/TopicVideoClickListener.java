/*
 * Opens DetailActivity for the tapped video in the topic grid, passing its id under "videoId".
 */
package cn.sylevan.video.client;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.sylevan.video.client.domain.ImVideo;

class TopicVideoClickListener implements AdapterView.OnItemClickListener {
	final TopicVideosActivity activity;

	TopicVideoClickListener(TopicVideosActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(activity.getApplicationContext(), DetailActivity.class);
		// The video comes from the grid's adapter at the clicked position.
		ImVideo video = (ImVideo) parent.getItemAtPosition(position);
		intent.putExtra("videoId", video.getId());
		activity.startActivity(intent);
	}
}

/*
 * Opens a tapped video. A recorded video (isLive false) goes to DetailActivity with its id under
 * "videoId". A live video goes to CyberPlayerActivity with its id, name and live flag under
 * hyphenated keys.
 */
package cn.sylevan.video.client;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.sylevan.video.client.domain.ImVideo;

class SubChannelVideoClickListener implements AdapterView.OnItemClickListener {
	final SubChannelFragment fragment;

	SubChannelVideoClickListener(SubChannelFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The video is taken from the grid's adapter by the clicked position.
		ImVideo video = (ImVideo) parent.getItemAtPosition(position);
		if (!fragment.isLive) {
			// 录播
			Intent intent = new Intent(fragment.getActivity().getApplicationContext(), DetailActivity.class);
			intent.putExtra("videoId", video.getId());
			fragment.startActivity(intent);
		} else {
			// 直播
			Intent intent = new Intent(fragment.getActivity().getApplicationContext(), CyberPlayerActivity.class);
			// The two target screens read different key names, so each branch must keep its own
			// keys.
			intent.putExtra("video-id", video.getId());
			intent.putExtra("video-name", video.getName());
			intent.putExtra("video-isLive", fragment.isLive);
			fragment.startActivity(intent);
		}
	}
}

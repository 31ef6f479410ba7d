/*
 * When the video is playing, builds a JSON play command from the activity's loaded detail and
 * sends it through CastTask to the stored device's IP with a 5000 timeout. If no device is stored,
 * it shows a toast and stops. Titles with several episodes get a series command carrying video,
 * source and start episode, and single titles get the first episode's URL.
 */
package cn.sylevan.video.client;

import android.view.View;
import android.widget.Toast;

import cn.sylevan.video.client.domain.ImDongle;
import cn.sylevan.video.client.util.DongleStore;

import org.json.JSONException;
import org.json.JSONObject;

final class CastClickListener implements android.view.View.OnClickListener {
	CastClickListener(DetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// A click while nothing is playing does nothing.
		if (activity.videoView.isPlaying()) {
			ImDongle dongle = DongleStore.loadDongle(activity.getBaseContext());
			if (dongle == null) {
				Toast.makeText(activity, "\u8BF7\u5148\u8FDE\u63A5\u5230\u8BBE\u5907", Toast.LENGTH_SHORT).show();
				return;
			}
			JSONObject json = new JSONObject();
			try {
				// A count above 1 chooses the series command, so 0 or 1 episodes both take the
				// single-title branch.
				if (activity.detail.getEpisodeCount() > 1) {
					json.put("COMMAND", "PLAY_SERIES2");
					json.put("series_name", activity.detail.getName());
					json.put("image_url", activity.detail.getImageUrl());
					json.put("video_id", activity.videoId);
					json.put("web_firm_id", Integer.valueOf(activity.sourceId));
					json.put("start_num", activity.startEpisode);
					// History time is multiplied by 1000, so 12 becomes 12000, and
					// activity.history has to be non-null here.
					json.put("position", activity.history.getHistoryTime() * 1000);
				} else {
					json.put("COMMAND", "PLAY");
					json.put("name", activity.detail.getName());
					// This branch reads episode 0, so it relies on the episode list holding at
					// least one entry.
					json.put("url", activity.detail.getEpisodes().get(0).getUrl());
					json.put("image_url", activity.detail.getImageUrl());
					json.put("position", activity.history.getHistoryTime() * 1000);
				}
				(new CastTask(this, dongle.getIp(), 5000)).execute(new JSONObject[] {
					json
				});
			} catch (JSONException e) {
				// A JSON error is only logged, so no command is sent and the user sees no message.
				e.printStackTrace();
			}
			return;
		}
	}

	final DetailActivity activity;
}

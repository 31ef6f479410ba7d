/*
 * Plays the tapped episode. When the device is on a mobile network and prefEnable3G is off, a
 * dialog asks first. playVideo acts only when the episode differs from currentEpisodeId or the
 * player is not playing; it resets the player, records the episode and redraws the list. The URL
 * is tried as a local file, then in a browser, and a UrlProbeTask probes it only if both helpers
 * return false.
 */
package cn.sylevan.video.client;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import cn.sylevan.video.client.util.NetworkUtil;

class SeriesItemClickListener implements
		android.widget.AdapterView.OnItemClickListener {
	final DetailActivity.EpisodeAdapter owner;

	SeriesItemClickListener(DetailActivity.EpisodeAdapter episodeadapter) {
		super();
		owner = episodeadapter;
	}

	public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
		final DetailActivity.EpisodeInfo episode = (DetailActivity.EpisodeInfo) parent.getItemAtPosition(index);
		// Ask before using mobile data unless 3G is allowed in the preferences
		boolean askFor3g = !owner.activity.getSharedPreferences(
				"PREF_CROSS_PROCESS", Context.MODE_MULTI_PROCESS).getBoolean("prefEnable3G", false)
				&& NetworkUtil
						.isMobileNetwork(owner.activity.getApplicationContext());
		if (askFor3g) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					owner.activity);
			builder.setMessage("\u64ad\u653e\u89c6\u9891\u4f1a\u6d88\u8017\u6570\u636e\u6d41\u91cf\uff0c\u662f\u5426\u5141\u8bb8\u64ad\u653e\uff1f");
			builder.setPositiveButton("\u5141\u8bb8",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialogInterface,
								int i) {
							playVideo(episode);
						}
					});
			builder.setNegativeButton("\u53d6\u6d88", null);
			builder.show();
		} else {
			playVideo(episode);
		}
	}

	final void playVideo(DetailActivity.EpisodeInfo episode) {
		// Tapping the episode that is already playing does nothing; tapping it while it is not
		// playing starts it again from a reset player.
		if (owner.activity.currentEpisodeId != episode.getId()
				|| !owner.activity.videoView.isPlaying()) {
			owner.activity.resetPlayer();
			owner.activity.currentEpisodeId = episode.getId();
			owner.listAdapter.notifyDataSetChanged();
			String url = episode.getUrl();
			if (!DetailActivity.tryPlayLocal(owner.activity, url) && !DetailActivity.tryOpenBrowser(owner.activity, url))
				(owner.activity.new UrlProbeTask(owner.activity))
						.execute(new String[] { url });
		}
	}
}

/*
 * Starts playback of the chosen episode. A click reads a cross-process preference; if that is off
 * and the network is mobile, a dialog asks first and its positive button calls startPlayback
 * through ConfirmPlayListener. startPlayback checks connectivity and picks an episode, then tries
 * a cached copy, then a browser, and only then resolves the URL with PlayUrlTask at quality 0.
 */
package cn.sylevan.video.client;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import cn.sylevan.video.client.util.NetworkUtil;

final class PlayClickListener implements android.view.View.OnClickListener {
	PlayClickListener(DetailActivity activity) {
		this.activity = activity;
	}

	final void startPlayback() {
		if (!NetworkUtil.isOnline(activity)) {
			Toast.makeText(activity, R.string.player_no_network, Toast.LENGTH_SHORT).show();
			return;
		}
		DetailActivity.EpisodeInfo episode = DetailActivity.selectEpisode(activity, activity.detail.getEpisodes());
		if (episode == null) {
			Toast.makeText(activity, R.string.player_cannot_play, Toast.LENGTH_SHORT).show();
		} else {
			String url = episode.getUrl();
			// The conditions short-circuit, so the browser is tried only if the cached copy is not
			// played, and PlayUrlTask runs only if both return false.
			if (!DetailActivity.tryPlayCached(activity, url) && !DetailActivity.tryOpenBrowser(activity, url))
				activity.new PlayUrlTask(activity, 0).execute(new String[] {
					url
				});
		}
	}

	@Override
	public void onClick(View view) {
		// MODE_MULTI_PROCESS, so a value written by another process is read.
		boolean in3g = activity.getSharedPreferences("PREF_CROSS_PROCESS", Context.MODE_MULTI_PROCESS).getBoolean("prefEnable3G", false);
		// The preference defaults to false, so mobile users get the prompt unless they have
		// enabled it.
		if (!in3g && NetworkUtil.isMobile(activity.getApplicationContext())) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage("\u64AD\u653E\u89C6\u9891\u4F1A\u6D88\u8017\u6570\u636E\u6D41\u91CF\uFF0C\u662F\u5426\u5141\u8BB8\u64AD\u653E\uFF1F");
			builder.setPositiveButton("\u5141\u8BB8", new ConfirmPlayListener(this));
			// A null listener means the negative button just dismisses the dialog.
			builder.setNegativeButton("\u53D6\u6D88", null);
			builder.create().show();
		} else {
			startPlayback();
		}
	}

	final DetailActivity activity;
}

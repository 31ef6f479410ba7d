/*
 * Starts a download of the current episode from the detail screen. When the device is on a mobile
 * network and the cross-process preference prefEnable3G is off (it defaults to false), a dialog
 * asks first. startDownload shows a toast when there is no SD card; otherwise it finds the current
 * episode in the detail's episode list and passes its URL to DetailActivity.startDownloadTask.
 */
package cn.sylevan.video.client;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import cn.sylevan.video.client.util.NetworkUtil;

class DetailDownloadClickListener implements
		android.view.View.OnClickListener {
	private final DetailActivity activity;

	DetailDownloadClickListener(DetailActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View widget) {
		// Ask before using mobile data unless 3G is allowed in the preferences
		boolean askFor3g = !activity.getSharedPreferences("PREF_CROSS_PROCESS",
				Context.MODE_MULTI_PROCESS).getBoolean("prefEnable3G", false)
				&& NetworkUtil.isMobileNetwork(activity
						.getApplicationContext());
		if (askFor3g) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage("\u79bb\u7ebf\u89c6\u9891\u4f1a\u6d88\u8017\u6570\u636e\u6d41\u91cf\uff0c\u662f\u5426\u5141\u8bb8\u79bb\u7ebf\uff1f");
			builder.setPositiveButton("\u5141\u8bb8",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							startDownload();
						}

					});
			// The negative button has no listener, so declining only dismisses the dialog and
			// nothing is downloaded.
			builder.setNegativeButton("\u53d6\u6d88", null);
			builder.create().show();
		} else {
			startDownload();
		}
	}

	final void startDownload() {
		if (!activity.hasSdCard()) {
			Toast.makeText(activity, R.string.download_no_sd_msg,
					Toast.LENGTH_SHORT).show();
		} else {
			DetailActivity.EpisodeInfo currEpisode = DetailActivity.findEpisodeInList(activity,
					activity.detail.getEpisodes());
			String url = currEpisode.getUrl();
			DetailActivity.startDownloadTask(activity, url);
		}
	}
}

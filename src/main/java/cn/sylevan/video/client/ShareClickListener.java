/*
 * Opens the share popup for the loaded detail. Before the detail is loaded a click does nothing,
 * and when offline it shows a toast instead.
 */
package cn.sylevan.video.client;

import android.view.View;
import android.widget.Toast;

import cn.sylevan.video.client.util.NetworkUtil;
import cn.sylevan.video.client.util.SharePopupHelper;

final class ShareClickListener implements android.view.View.OnClickListener {
	ShareClickListener(DetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if (activity.detail != null) {
			if (!NetworkUtil.isOnline(activity)) {
				Toast.makeText(activity, R.string.player_no_network, Toast.LENGTH_SHORT).show();
				return;
			}
			SharePopupHelper.showSharePopup(activity.shareContainer, activity, activity.detail, activity.handler);
		}
	}

	final DetailActivity activity;
}

/*
 * Starts multi-select mode on the fragment of the visible tab: tab 0 uses downloadingFragment and
 * tab 1 uses downloadedFragment; any other index does nothing.
 */
package cn.sylevan.video.client;

import android.view.View;

class DownloadActionClickListener implements View.OnClickListener {
	private final DownloadActivity activity;

	DownloadActionClickListener(DownloadActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (activity.currentTab) {
		case 0:
			activity.downloadingFragment.startSelectionMode();
			break;
		case 1:
			activity.downloadedFragment.startSelectionMode();
			break;
		}
	}
}

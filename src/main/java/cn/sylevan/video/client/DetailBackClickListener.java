/*
 * Back control handler that only leaves fullscreen; it does not finish the activity.
 */
package cn.sylevan.video.client;

import android.view.View;

final class DetailBackClickListener implements android.view.View.OnClickListener {
	DetailBackClickListener(DetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.exitFullscreen();
	}

	final DetailActivity activity;
}

/*
 * Enters or leaves fullscreen depending on the activity's current fullscreen flag.
 */
package cn.sylevan.video.client;

import android.view.View;

final class FullscreenToggleListener implements android.view.View.OnClickListener {
	FullscreenToggleListener(DetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.fullscreen)
			activity.exitFullscreen();
		else
			activity.enterFullscreen();
	}

	final DetailActivity activity;
}

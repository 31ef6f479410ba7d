package cn.sylevan.video.client;

import android.view.View;

/**
 * Toggles the quality panel and restarts the 3 s auto-hide of the controls.
 */
final class DetailQualityToggleListener implements android.view.View.OnClickListener {
	DetailQualityToggleListener(DetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if (activity.qualityPanel.getVisibility() == 0)
			activity.qualityPanel.setVisibility(8);
		else
			activity.qualityPanel.setVisibility(0);
		activity.handler.removeMessages(1);
		activity.handler.sendEmptyMessageDelayed(1, 3000L);
	}

	final DetailActivity activity;
}

/*
 * Shows the quality panel when it is hidden, treating INVISIBLE as hidden, and hides it with GONE
 * when it is VISIBLE. Message 1 is then pushed 3000 ms out.
 */
package cn.sylevan.video.client;

import android.view.View;

final class DetailQualityToggleListener implements android.view.View.OnClickListener {
	DetailQualityToggleListener(DetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if (activity.qualityPanel.getVisibility() == View.VISIBLE)
			activity.qualityPanel.setVisibility(View.GONE);
		else
			activity.qualityPanel.setVisibility(View.VISIBLE);
		activity.handler.removeMessages(1);
		activity.handler.sendEmptyMessageDelayed(1, 3000L);
	}

	final DetailActivity activity;
}

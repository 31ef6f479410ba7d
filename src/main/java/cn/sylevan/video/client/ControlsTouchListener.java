/*
 * Toggles the control bar on each touch. Hiding it also hides an open quality panel and cancels
 * the pending message 1. Showing it queues message 1 after 3000 ms.
 */
package cn.sylevan.video.client;

import android.view.MotionEvent;
import android.view.View;

final class ControlsTouchListener implements android.view.View.OnTouchListener {
	ControlsTouchListener(DetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (activity.controlBar.isShown()) {
			activity.handler.removeMessages(1);
			if (activity.qualityPanel.isShown())
				DetailActivity.hideView(activity, activity.qualityPanel);
			DetailActivity.hideView(activity, activity.controlBar);
		} else {
			DetailActivity.showView(activity, activity.controlBar);
			activity.handler.sendEmptyMessageDelayed(1, 3000L);
		}
		// Returning false leaves the touch unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}

	final DetailActivity activity;
}

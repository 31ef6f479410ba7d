/*
 * Enlarges the quality button's touch area. It takes the button's hit rect, grows each side by
 * five times that side's padding and installs the result as a TouchDelegate on the parent. For
 * example, a left padding of 4 px moves the left edge out by 20 px.
 */
package cn.sylevan.video.client;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

final class TouchAreaExpander implements Runnable {
	TouchAreaExpander(DetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Rect bounds = new Rect();
		// The hit rect is only meaningful once the button has been laid out.
		activity.qualityButton.getHitRect(bounds);
		bounds.left -= 5 * activity.qualityButton.getPaddingLeft();
		bounds.top -= 5 * activity.qualityButton.getPaddingTop();
		bounds.right += 5 * activity.qualityButton.getPaddingRight();
		bounds.bottom += 5 * activity.qualityButton.getPaddingBottom();
		TouchDelegate touchDelegate = new TouchDelegate(bounds, activity.qualityButton);
		((View)activity.qualityButton.getParent()).setTouchDelegate(touchDelegate);
	}

	final DetailActivity activity;
}

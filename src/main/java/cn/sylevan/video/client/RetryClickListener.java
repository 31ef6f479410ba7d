/*
 * Retry button on the error placeholder; it asks the activity, reached through the DetailLoader
 * that showed it, to request the detail again.
 */
package cn.sylevan.video.client;

import android.view.View;

final class RetryClickListener implements android.view.View.OnClickListener {
	RetryClickListener(DetailLoader holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(View view) {
		holder.activity.reloadDetail();
	}

	final DetailLoader holder;
}

/*
 * Cancels the given UrlProbeTask, allowing interruption, when the dialog it is attached to is
 * cancelled.
 */
package cn.sylevan.video.client;

import android.content.DialogInterface;

class CancelTaskListener implements DialogInterface.OnCancelListener {
	final DetailActivity.UrlProbeTask task;

	CancelTaskListener(DetailActivity.UrlProbeTask urlprobetask) {
		super();
		task = urlprobetask;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		task.cancel(true);
	}
}

/*
 * Cancels the handler's pending message 1 before stopping playback, so that message cannot fire
 * after the close.
 */
package cn.sylevan.video.client;

import android.view.View;

final class DetailCloseClickListener implements android.view.View.OnClickListener {
	DetailCloseClickListener(DetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.handler.removeMessages(1);
		activity.stopPlayback();
	}

	final DetailActivity activity;
}

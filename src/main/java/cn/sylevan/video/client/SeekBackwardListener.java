/*
 * Seeks back by DetailActivity.SEEK_STEP, stopping at 0, then restarts message 1 for 3000 ms
 * later.
 */
package cn.sylevan.video.client;

import android.view.View;

final class SeekBackwardListener implements android.view.View.OnClickListener {
	SeekBackwardListener(DetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		int position = activity.videoView.getCurrentPosition() - DetailActivity.SEEK_STEP;
		// Clamps to the start, e.g. 3 - 10 becomes 0.
		if (position < 0)
			position = 0;
		activity.videoView.seekTo(position);
		// Removing before sending keeps a single pending message 1.
		activity.handler.removeMessages(1);
		activity.handler.sendEmptyMessageDelayed(1, 3000L);
	}

	final DetailActivity activity;
}

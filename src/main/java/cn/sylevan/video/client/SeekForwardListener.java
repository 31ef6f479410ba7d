package cn.sylevan.video.client;

import android.view.View;

/**
 * Jumps ahead by SEEK_STEP and then restarts the 3 s auto-hide.
 */
final class SeekForwardListener implements android.view.View.OnClickListener {
	SeekForwardListener(DetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		int position = activity.videoView.getCurrentPosition() + DetailActivity.SEEK_STEP;
		// Clamps the target to the duration, e.g. position 95 + step 10 with duration 100 seeks to
		// 100.
		if (position > activity.videoView.getDuration())
			position = activity.videoView.getDuration();
		activity.videoView.seekTo(position);
		activity.handler.removeMessages(1);
		activity.handler.sendEmptyMessageDelayed(1, 3000L);
	}

	final DetailActivity activity;
}

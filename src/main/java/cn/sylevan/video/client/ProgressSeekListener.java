/*
 * Connects the seek bar to the player. Each progress change updates the time label, and a drag
 * sets seeking and cancels message 1. On release, the player seeks to the bar's progress and
 * message 1 is queued 3000 ms later.
 */
package cn.sylevan.video.client;

import android.widget.SeekBar;

import cn.sylevan.video.client.util.TimeFormatter;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
	ProgressSeekListener(DetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// fromUser is ignored, so programmatic progress updates refresh the label too.
		activity.seekTimeView.setText(TimeFormatter.formatDuration(progress));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		activity.seeking = true;
		activity.handler.removeMessages(1);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		activity.seeking = false;
		int progress = seekBar.getProgress();
		// Progress is passed straight to seekTo, so the bar's range must be in the player's
		// position units.
		activity.videoView.seekTo(progress);
		activity.handler.sendEmptyMessageDelayed(1, 3000L);
	}

	final DetailActivity activity;
}

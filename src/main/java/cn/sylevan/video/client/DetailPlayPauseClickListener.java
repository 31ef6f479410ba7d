/*
 * Toggles playback. When playing, it shows the play icon and pauses. Otherwise, if online, it
 * shows the pause icon and resumes. Both paths then restart message 1 for 3000 ms later. When
 * offline, resume is refused with a toast and the return skips the timer restart.
 */
package cn.sylevan.video.client;

import android.view.View;
import android.widget.Toast;

import cn.sylevan.video.client.util.NetworkUtil;

final class DetailPlayPauseClickListener implements android.view.View.OnClickListener {
	DetailPlayPauseClickListener(DetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if (activity.videoView.isPlaying()) {
			activity.playPauseButton.setImageResource(R.drawable.btn_play_normal);
			activity.videoView.pause();
		} else {
			if (!NetworkUtil.isOnline(activity)) {
				Toast.makeText(activity, R.string.player_no_network, Toast.LENGTH_SHORT).show();
				return;
			}
			activity.playPauseButton.setImageResource(R.drawable.btn_pause_normal);
			activity.videoView.resume();
		}
		// Removing before sending keeps at most one message 1 pending, and each click pushes it
		// another 3000 ms out.
		activity.handler.removeMessages(1);
		activity.handler.sendEmptyMessageDelayed(1, 3000L);
	}

	final DetailActivity activity;
}

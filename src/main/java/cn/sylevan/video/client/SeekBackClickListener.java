/*
 * Seeks the player back by SEEK_STEP_SECONDS, clamped at zero. It then restarts the handler's
 * delayed message 1.
 */
package cn.sylevan.video.client;

import android.view.View;

class SeekBackClickListener implements View.OnClickListener {
    final CyberPlayerActivity activity;

    SeekBackClickListener(CyberPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        int to = activity.videoView.getCurrentPosition() - CyberPlayerActivity.SEEK_STEP_SECONDS;
        // Clamp example: position 3 with a step of 10 gives -7, which becomes 0.
        if (to < 0) {
            to = 0;
        }
        activity.videoView.seekTo(to);
        // Each click replaces the pending message 1, so it fires 3000 ms after the latest click.
        activity.handler.removeMessages(1);
        activity.handler.sendEmptyMessageDelayed(1, 3000L);
    }
}

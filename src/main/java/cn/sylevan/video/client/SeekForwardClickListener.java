package cn.sylevan.video.client;

import android.view.View;

class SeekForwardClickListener implements View.OnClickListener {
    final CyberPlayerActivity activity;

    SeekForwardClickListener(CyberPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Adds SEEK_STEP_SECONDS to the position and caps at the duration, so a seek never
        // passes the end.
        int to = activity.videoView.getCurrentPosition() + CyberPlayerActivity.SEEK_STEP_SECONDS;
        if (to > activity.videoView.getDuration()) {
            to = activity.videoView.getDuration();
        }
        activity.videoView.seekTo(to);
        // Each seek restarts the 3000 ms delay of message 1.
        activity.handler.removeMessages(1);
        activity.handler.sendEmptyMessageDelayed(1, 3000L);
    }
}

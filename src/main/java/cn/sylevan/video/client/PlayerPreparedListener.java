/*
 * When the video is ready, sets the position bar's range to the duration, shows the controller
 * holder and restarts the delayed message 1 on the activity's handler.
 */
package cn.sylevan.video.client;

import android.view.View;

import cn.sylevan.player.media.MVideoView;

/** Listener for player prepared event */
class PlayerPreparedListener implements MVideoView.OnPreparedListener{
    final CyberPlayerActivity activity;

    PlayerPreparedListener(CyberPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(int width, int height, int lprog) {

        activity.positionBar.setMax(activity.videoView.getDuration());
        // Removing any pending message 1 first leaves exactly one queued, due 3000 ms after the
        // controls appear.
        activity.handler.removeMessages(1);
        activity.controllerHolder.setVisibility(View.VISIBLE);
        activity.handler.sendEmptyMessageDelayed(1, 3000L);
    }
}

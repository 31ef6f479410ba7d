/*
 * After a pause request, switches the controller to its paused look. It shows the play icon, marks
 * the state paused in both playState and playing, and sets the poll interval to 1000.
 */
package cn.sylevan.video.client;

import cn.sylevan.video.client.util.BooleanRequestTask;

class ControllerPauseTask extends BooleanRequestTask {
    final ControllerActivity activity;

    ControllerPauseTask(ControllerActivity activity, String host, int timeout, int... options) {
        super(host, timeout, options);
        this.activity = activity;
    }

    @Override
    protected void onSuccess(boolean result) {
        // A false result leaves the icon, both state fields and the poll interval as they were.
        if (result) {
            activity.playPauseButton.setImageResource(R.drawable.btn_play_normal);
            activity.playState = activity.STATE_PAUSED;
            activity.playing = false;
            activity.setPollInterval(1000);
        }
    }
}

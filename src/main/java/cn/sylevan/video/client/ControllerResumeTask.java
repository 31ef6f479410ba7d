/*
 * After a resume request, switches the controller to its playing look. It shows the pause icon,
 * marks the state playing in both playState and playing, and sets the poll interval to 1000,
 * mirroring the pause task.
 */
package cn.sylevan.video.client;

import cn.sylevan.video.client.util.BooleanRequestTask;

/**
 * Callback task for a request to resume playback.
 */
class ControllerResumeTask extends BooleanRequestTask {
    final ControllerActivity activity;

    ControllerResumeTask(ControllerActivity activity, String host, int timeout, int... options) {
        super(host, timeout, options);
        this.activity = activity;
    }

    @Override
    protected void onSuccess(boolean result) {
        // A false result changes nothing, so the button keeps its previous icon and both state
        // fields stay in step.
        if (result) {
            activity.playPauseButton.setImageResource(R.drawable.btn_pause_normal);
            activity.playState = activity.STATE_PLAYING;
            activity.playing = true;
            activity.setPollInterval(1000);
        }

    }
}

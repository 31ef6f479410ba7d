package cn.sylevan.video.client;

import cn.sylevan.video.client.util.BooleanRequestTask;

/**
 * Callback task for a seek request; updates the play controls unless the progress bar is pressed.
 */
class ControllerSeekTask extends BooleanRequestTask {
    final ControllerActivity.ProgressSeekListener owner;

    ControllerSeekTask(ControllerActivity.ProgressSeekListener owner, String host,
                       int timeout, int... options) {
        super(host, timeout, options);
        this.owner = owner;
    }

    @Override
    protected void onSuccess(boolean result) {
        // While the user holds the progress bar the controls are left alone so they don't fight
        // the drag.
        if (!owner.activity.progressBar.isPressed()) {
            owner.activity.playPauseButton.setImageResource(R.drawable.btn_pause_normal);
            owner.activity.playState = owner.activity.STATE_PAUSED;
            // Runs whatever the result; only a pressed bar holds it back. The state is set to
            // paused before mPlayResum is called.
            owner.activity.mPlayResum(owner.activity.playPauseButton);
        }
    }
}

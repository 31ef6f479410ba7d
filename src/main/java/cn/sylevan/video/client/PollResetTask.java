/*
 * Resets the start time of status polling and sets the poll interval to 1000 when the request
 * ends, ignoring the result flag.
 */
package cn.sylevan.video.client;

import cn.sylevan.video.client.util.BooleanRequestTask;

/**
 * Task to re-synchronize polling timer.
 */
class PollResetTask extends BooleanRequestTask {
    final ControllerActivity activity;

    PollResetTask(ControllerActivity activity, String host, int timeout, int... options) {
        super(host, timeout, options);
        this.activity = activity;
    }

    @Override
    protected void onSuccess(boolean result) {
        activity.pollStartTime = null;
        activity.setPollInterval(1000);
    }
}

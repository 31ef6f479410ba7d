/*
 * After a play-next request, restarts status polling timing and sets the poll interval to 1000,
 * whatever result the request reports.
 */
package cn.sylevan.video.client;

import cn.sylevan.video.client.util.BooleanRequestTask;

class ControllerPlayNextTask extends BooleanRequestTask {
    final ControllerActivity activity;

    ControllerPlayNextTask(ControllerActivity activity, String host, int timeout, int... options) {
        super(host, timeout, options);
        this.activity = activity;
    }

    @Override
    protected void onSuccess(boolean result) {
        // A null start time makes the next status poll stamp a new Date, so timing restarts with
        // the new item.
        activity.pollStartTime = null;
        activity.setPollInterval(1000);
    }
}

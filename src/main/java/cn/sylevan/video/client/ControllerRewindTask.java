/*
 * Request task for the controller screen. It passes host, timeout and options to
 * BooleanRequestTask, and its success callback makes no change to ControllerActivity.
 */
package cn.sylevan.video.client;

import cn.sylevan.video.client.util.BooleanRequestTask;

class ControllerRewindTask extends BooleanRequestTask {
    final ControllerActivity activity;

    ControllerRewindTask(ControllerActivity activity, String host, int timeout, int... options) {
        super(host, timeout, options);
        this.activity = activity;
    }

    @Override
    protected void onSuccess(boolean result) {

    }
}

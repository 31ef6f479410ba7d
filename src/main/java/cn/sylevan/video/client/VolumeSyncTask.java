/*
 * After the volume request completes, redraws volumeBar from the activity's volume field whatever
 * the result flag is, keeping the bar in line with the stored value.
 */
package cn.sylevan.video.client;

import cn.sylevan.video.client.util.BooleanRequestTask;

class VolumeSyncTask extends BooleanRequestTask {
    final ControllerActivity activity;

    VolumeSyncTask(ControllerActivity activity, String host, int timeout, int... options) {
        super(host, timeout, options);
        this.activity = activity;
    }

    @Override
    protected void onSuccess(boolean result) {
        activity.volumeBar.setProgress(activity.volume);
    }
}

package cn.sylevan.video.client;

import android.util.Log;

import cn.sylevan.video.client.domain.ImDongle;
import cn.sylevan.video.client.util.DongleStore;

import java.io.IOException;
import java.util.Date;

import org.json.JSONObject;

/**
 * Requests the dongle status and hands the result to the activity's handler.
 */
class DongleStatusPoller implements Runnable {
    private static final String TAG = "imove";
    final ControllerActivity.PollTask owner;

    DongleStatusPoller(ControllerActivity.PollTask pollTask) {
        owner = pollTask;
    }

    @Override
    public void run() {
        ImDongle dongle = DongleStore.loadDongle(owner.activity.getBaseContext());
        // With no stored dongle nothing is requested and no message is sent.
        if (dongle != null) {
            try {
                // Only the first poll after a reset sets the time, so later polls keep the
                // original start.
                if (owner.activity.pollStartTime == null) {
                    owner.activity.pollStartTime = new Date();
                }
                // Status request with a 3000 ms timeout; a timeout is only logged and, like no
                // status, sends no message to the handler.
                JSONObject result = owner.activity.requestHelper.getPlayerStatus(dongle.getIp(), 3000);
                if (result != null) {
                    owner.activity.handler.obtainMessage(1, result).sendToTarget();
                }
            } catch (IOException e) {
                Log.w(TAG, "Dongle status timeout");
            }
        }
    }
}

package cn.sylevan.video.client;

import cn.sylevan.video.client.domain.ImDongle;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scans for dongles for up to 3000 ms on the thread that runs it. It then tells the UI handler
 * what to show: 5 when devices were found, 6 when none were or the scan failed.
 */
class ScanDevicesTask implements Runnable {
    final ScanDevicesActivity activity;

    ScanDevicesTask(ScanDevicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            JSONArray dongles = activity.deviceScanner.scanDevices(activity.getApplication(), 3000);
            if (dongles.length() > 0) {
                for (int i = 0; i < dongles.length(); i++) {
                    // An entry without ssid or ip is skipped, and the rest are still added.
                    try {
                        JSONObject dongle = dongles.getJSONObject(i);
                        String ssid = dongle.getString("ssid");
                        String ip = dongle.getString("ip");
                        activity.devices.add(new ImDongle(ssid, ip));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // 通知界面更新
                activity.uiHandler.obtainMessage(5).sendToTarget();
            } else {
                activity.uiHandler.obtainMessage(6).sendToTarget();
            }
        } catch (IOException e) {
            // An I/O failure shows as no device found, so the scan stops and a rescan is offered.
            e.printStackTrace();
            activity.uiHandler.obtainMessage(6).sendToTarget();
        }
    }
}

/*
 * Click handler that opens ScanDevicesActivity from the controller screen with no extras; the
 * controller stays on the back stack beneath it.
 */
package cn.sylevan.video.client;

import android.content.Intent;
import android.view.View;

class ScanClickListener implements View.OnClickListener {
    final ControllerActivity activity;

    ScanClickListener(ControllerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, ScanDevicesActivity.class);
        activity.startActivity(intent);
    }
}

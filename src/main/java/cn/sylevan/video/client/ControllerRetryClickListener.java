/*
 * Dialog button handler for the controller's status handler that resets the activity's
 * disconnectCount to zero, whichever button index arrives.
 */
package cn.sylevan.video.client;

import android.content.DialogInterface;

class ControllerRetryClickListener implements DialogInterface.OnClickListener {
    final ControllerActivity.StatusHandler owner;
    private final ControllerActivity activity;

    ControllerRetryClickListener(ControllerActivity.StatusHandler owner, ControllerActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Zero restarts the disconnect count, so any limit checked against this field starts over.
        activity.disconnectCount = 0;
    }
}

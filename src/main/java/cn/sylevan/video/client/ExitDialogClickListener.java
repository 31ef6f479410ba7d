/*
 * Ends ControllerActivity when a dialog button is pressed, whichever button index arrives, so each
 * button bound to it closes the whole controller screen.
 */
package cn.sylevan.video.client;

import android.content.DialogInterface;

/**
 * Dialog click listener that finishes the activity.
 */
class ExitDialogClickListener implements DialogInterface.OnClickListener {
    final ControllerActivity.StatusHandler owner;
    private final ControllerActivity activity;

    ExitDialogClickListener(ControllerActivity.StatusHandler owner, ControllerActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.finish();
    }
}

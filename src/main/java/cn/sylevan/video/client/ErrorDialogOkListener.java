/*
 * Ends the splash activity when the user confirms the non-cancelable connection error dialog
 * raised by SplashChannelCallback.
 */
package cn.sylevan.video.client;

import android.content.DialogInterface;

class ErrorDialogOkListener implements DialogInterface.OnClickListener {
    ErrorDialogOkListener(SplashChannelCallback owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.finish();
    }

    final SplashChannelCallback owner;
}

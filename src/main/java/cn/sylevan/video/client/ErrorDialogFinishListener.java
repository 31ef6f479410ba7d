/*
 * Closes the splash activity when the non-cancelable network error dialog shown by
 * SplashSourcesCallback is confirmed.
 */
package cn.sylevan.video.client;

import android.content.DialogInterface;

class ErrorDialogFinishListener implements DialogInterface.OnClickListener {
    ErrorDialogFinishListener(SplashSourcesCallback owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.finish();
    }

    final SplashSourcesCallback owner;
}

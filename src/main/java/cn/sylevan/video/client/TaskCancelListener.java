/*
 * Cancels the CyberPlayerActivity.LoadResolverTask with interruption allowed when its dialog is
 * cancelled.
 */
package cn.sylevan.video.client;

import android.content.DialogInterface;

class TaskCancelListener implements DialogInterface.OnCancelListener {

    final CyberPlayerActivity.LoadResolverTask owner;

    TaskCancelListener(CyberPlayerActivity.LoadResolverTask owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.cancel(true);
    }
}

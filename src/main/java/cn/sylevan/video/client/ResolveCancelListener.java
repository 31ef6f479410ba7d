/*
 * Cancels ResolveTask with interruption allowed when its loading dialog is cancelled, so
 * onPostExecute does not run.
 */
package cn.sylevan.video.client;

import android.content.DialogInterface;

class ResolveCancelListener implements DialogInterface.OnCancelListener {

    final ResolveTask owner;

    ResolveCancelListener(ResolveTask owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.cancel(true);
    }
}

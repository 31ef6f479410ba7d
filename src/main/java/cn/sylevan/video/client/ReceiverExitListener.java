/*
 * Finishes DetailActivity, reached through NetworkChangeReceiver, when the mobile-network dialog
 * is cancelled.
 */
package cn.sylevan.video.client;

import android.content.DialogInterface;

class ReceiverExitListener implements DialogInterface.OnClickListener {

    final NetworkChangeReceiver owner;

    ReceiverExitListener(NetworkChangeReceiver owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.owner.finish();
    }
}

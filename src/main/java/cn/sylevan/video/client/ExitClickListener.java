/*
 * Finishes the activity of the PlayerNetworkChangeReceiver when its dialog button is pressed.
 */
package cn.sylevan.video.client;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {

    final PlayerNetworkChangeReceiver owner;

    ExitClickListener(PlayerNetworkChangeReceiver owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.finish();
    }
}

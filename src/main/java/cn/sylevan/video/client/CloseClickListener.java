/*
 * Closes the CyberPlayerActivity when the view it is attached to is clicked.
 */
package cn.sylevan.video.client;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

    final CyberPlayerActivity owner;

    CloseClickListener(CyberPlayerActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.finish();
    }
}

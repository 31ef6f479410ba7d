/*
 * Continues DetailActivity playback after the mobile-network warning. It sets the pause icon and
 * then resumes the video view.
 */
package cn.sylevan.video.client;

import android.content.DialogInterface;

class ReceiverResumeListener implements DialogInterface.OnClickListener {

    final NetworkChangeReceiver owner;

    ReceiverResumeListener(NetworkChangeReceiver owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.owner.playPauseButton.setImageResource(R.drawable.btn_pause_normal);
        owner.owner.videoView.resume();
    }
}

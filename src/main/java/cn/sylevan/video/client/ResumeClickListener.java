/*
 * Continues playback for the activity of PlayerNetworkChangeReceiver. It sets the pause icon, then
 * resumes the video view.
 */
package cn.sylevan.video.client;

import android.content.DialogInterface;

class ResumeClickListener implements DialogInterface.OnClickListener {

    final PlayerNetworkChangeReceiver owner;

    ResumeClickListener(PlayerNetworkChangeReceiver owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.playPauseButton.setImageResource(R.drawable.btn_pause_normal);
        owner.activity.videoView.resume();
    }
}

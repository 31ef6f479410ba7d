/*
 * Toggles CyberPlayerActivity playback from a button and swaps the button icon to match. Each
 * click also restarts the delay on handler message 1.
 */
package cn.sylevan.video.client;

import android.view.View;

class PlayPauseClickListener implements View.OnClickListener {

    final CyberPlayerActivity owner;

    PlayPauseClickListener(CyberPlayerActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // When not playing, the pause icon is set and playback resumes. Otherwise the play icon is
        // set and playback pauses.
        if (!owner.videoView.isPlaying()) {
            owner.playPauseButton.setImageResource(R.drawable.btn_pause_normal);
            owner.videoView.resume();
        } else {
            owner.playPauseButton.setImageResource(R.drawable.btn_play_normal);
            owner.videoView.pause();
        }
        // Removing message 1 before re-sending it leaves one pending copy, due 3000 ms after the
        // latest click.
        owner.handler.removeMessages(1);
        owner.handler.sendEmptyMessageDelayed(1, 3000L);
    }
}

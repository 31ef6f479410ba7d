/*
 * Copies the player's position into CyberPlayerActivity.historyPosition and the duration into
 * totalTime on each tick. It saves history and updates the duration label and seek bar.
 */
package cn.sylevan.video.client;

import cn.sylevan.player.media.MVideoView;
import cn.sylevan.video.client.util.TimeFormatter;

class PlayProgressListener implements MVideoView.OnPlayProgressListener {

    final CyberPlayerActivity owner;

    PlayProgressListener(CyberPlayerActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onPlayProgress(int i) {
        // A zero duration means nothing is stored, saved or drawn for this tick.
        if (owner.videoView.getDuration() == 0) {
            return;
        }
        owner.historyPosition = owner.videoView.getCurrentPosition();
        owner.totalTime = owner.videoView.getDuration();
        owner.saveHistory();
        owner.durationView.setText(TimeFormatter.formatDuration(owner.totalTime));
        owner.positionBar.setMax(owner.totalTime);
        // The thumb is left alone while the seeking flag is set by SeekBarListener.
        if (!owner.seeking) {
            owner.positionBar.setProgress(owner.historyPosition);
        }
    }
}

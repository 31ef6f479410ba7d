/*
 * Copies the player's position and duration into DetailActivity on each progress tick. It saves
 * history and updates the seek bar and duration label from those values.
 */
package cn.sylevan.video.client;

import cn.sylevan.player.media.MVideoView;
import cn.sylevan.video.client.util.TimeFormatter;

class DetailProgressListener implements MVideoView.OnPlayProgressListener {

    final DetailActivity owner;

    DetailProgressListener(DetailActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onPlayProgress(int i) {
        // While the duration is still 0, nothing is stored or saved, and the bar's maximum is not
        // set to 0.
        if (owner.videoView.getDuration() == 0) {
            return;
        }
        owner.currentPosition = owner.videoView.getCurrentPosition();
        owner.totalTime = owner.videoView.getDuration();
        owner.saveHistory();
        owner.positionBar.setMax(owner.totalTime);
        // While the user drags the bar, the seeking flag keeps ticks from overwriting the thumb
        // position.
        if (!owner.seeking) {
            owner.positionBar.setProgress(owner.currentPosition);
        }
        owner.durationView.setText(TimeFormatter.formatDuration(owner.totalTime));
    }
}

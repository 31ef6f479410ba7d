/*
 * Connects CyberPlayerActivity's seek bar to the player. While dragging, the seeking flag stops
 * progress ticks from moving the thumb and handler message 1 is held back. Releasing seeks and
 * queues the message again.
 */
package cn.sylevan.video.client;

import android.widget.SeekBar;

import cn.sylevan.video.client.util.TimeFormatter;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final CyberPlayerActivity owner;

    SeekBarListener(CyberPlayerActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The flag is cleared before seeking so the next progress tick can move the thumb again.
        owner.seeking = false;
        int progress = seekBar.getProgress();
        // The bar's maximum is the player duration, so its progress is used directly as the seek
        // position.
        owner.videoView.seekTo(progress);
        owner.handler.sendEmptyMessageDelayed(1, 3000L);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        owner.seeking = true;
        // The pending message 1 is dropped for the length of the drag.
        owner.handler.removeMessages(1);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The time label follows every change, whether from a drag or from a progress tick.
        owner.timeView.setText(TimeFormatter.formatDuration(progress));
    }
}

/*
 * Mirrors the player's buffering state in the CyberPlayerActivity's spinner and percentage label.
 * Start shows both, each cache update rewrites the label, and end hides both.
 */
package cn.sylevan.video.client;

import android.view.View;

import cn.sylevan.player.media.MVideoView;

class BufferingListener implements MVideoView.OnPlayingBufferCacheListener {

    final CyberPlayerActivity owner;

    BufferingListener(CyberPlayerActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onPlayingBufferCache(int percent) {
        // The percent is shown as given, so 45 becomes "45%".
        owner.bufferText.setText(percent + "%");
    }

    @Override
    public void onBufferEnd() {
        owner.bufferProgress.setVisibility(View.GONE);
        owner.bufferText.setVisibility(View.GONE);
    }

    @Override
    public void onBufferStart() {
        owner.bufferProgress.setVisibility(View.VISIBLE);
        owner.bufferText.setVisibility(View.VISIBLE);
        // Resetting to "0%" keeps a figure from an earlier buffering pass from showing before the
        // first update arrives.
        owner.bufferText.setText("0%");
    }
}

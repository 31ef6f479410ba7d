package cn.sylevan.video.client;

import android.view.View;

import cn.sylevan.player.media.MVideoView;

/**
 * Shows the buffering spinner and percent label while the player buffers, and hides both when
 * buffering ends.
 */
final class BufferCacheListener implements MVideoView.OnPlayingBufferCacheListener {
	BufferCacheListener(DetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onBufferEnd() {
		// GONE rather than INVISIBLE, so the views take no layout space while hidden.
		activity.bufferIndicator.setVisibility(View.GONE);
		activity.bufferPercentView.setVisibility(View.GONE);
	}

	@Override
	public void onBufferStart() {
		// The label is reset to "0%" so an old percentage is not shown.
		activity.bufferIndicator.setVisibility(View.VISIBLE);
		activity.bufferPercentView.setVisibility(View.VISIBLE);
		activity.bufferPercentView.setText("0%");
	}

	@Override
	public void onPlayingBufferCache(int percent) {
		activity.bufferPercentView.setText(percent + "%");
	}

	final DetailActivity activity;
}

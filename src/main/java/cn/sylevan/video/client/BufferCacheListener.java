package cn.sylevan.video.client;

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
		// 8 is View.GONE, so the views take no layout space while hidden.
		activity.bufferIndicator.setVisibility(8);
		activity.bufferPercentView.setVisibility(8);
	}

	@Override
	public void onBufferStart() {
		// 0 is View.VISIBLE; the label is reset to "0%" so an old percentage is not shown.
		activity.bufferIndicator.setVisibility(0);
		activity.bufferPercentView.setVisibility(0);
		activity.bufferPercentView.setText("0%");
	}

	@Override
	public void onPlayingBufferCache(int percent) {
		activity.bufferPercentView.setText((new StringBuilder(String.valueOf(percent))).append("%").toString());
	}

	final DetailActivity activity;
}

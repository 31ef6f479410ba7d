package cn.sylevan.video.client;

import android.view.View;

/**
 * Retry button on the failure view; reloads the current page.
 */
class SubChannelRetryClickListener implements View.OnClickListener {
	final SubChannelFragment fragment;

	SubChannelRetryClickListener(SubChannelFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// the failure stopped paging; a retry starts it again
		fragment.loadMoreHelper.enable();
		fragment.loadVideos();
	}
}

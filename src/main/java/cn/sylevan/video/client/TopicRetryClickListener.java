package cn.sylevan.video.client;

import android.view.View;

/**
 * Retries the topic load through the owning activity.
 */
class TopicRetryClickListener implements View.OnClickListener {
	final TopicDetailTask detailTask;

	TopicRetryClickListener(TopicDetailTask detailTask) {
		this.detailTask = detailTask;
	}

	@Override
	public void onClick(View v) {
		// the failure stopped paging; a retry starts it again
		detailTask.activity.loader.enable();
		detailTask.activity.loadVideos();
	}
}

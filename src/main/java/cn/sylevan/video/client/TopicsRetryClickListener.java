package cn.sylevan.video.client;

import android.view.View;

/**
 * Retry button on the failure view; reloads topics from the current page.
 */
class TopicsRetryClickListener implements View.OnClickListener {
	final TopicsLoadTask task;

	TopicsRetryClickListener(TopicsLoadTask topicsLoadTask) {
		this.task = topicsLoadTask;
	}

	@Override
	public void onClick(View v) {
		// the failure stopped paging; a retry starts it again
		task.fragment.loadMoreHelper.enable();
		task.fragment.loadTopics();
	}
}

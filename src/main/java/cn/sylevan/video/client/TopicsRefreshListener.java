package cn.sylevan.video.client;

import cn.sylevan.video.client.util.LoadMoreHelper;

/**
 * Scroll-to-end callback that loads the next topics page.
 */
class TopicsRefreshListener implements LoadMoreHelper.OnLoadMoreListener {
	final TopicsFragment fragment;

	TopicsRefreshListener(TopicsFragment topicsFragment) {
		this.fragment = topicsFragment;
	}

	@Override
	public void onLoadMore() {
		fragment.loadTopics();
	}
}

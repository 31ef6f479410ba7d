/*
 * Forwards LoadMoreHelper's request for more items to the fragment's loadTopics, which fetches the
 * next page of topics.
 */
package cn.sylevan.video.client;

import cn.sylevan.video.client.util.LoadMoreHelper;

class TopicsLoadMoreListener implements LoadMoreHelper.OnLoadMoreListener {
	final TopicsFragment fragment;

	TopicsLoadMoreListener(TopicsFragment topicsFragment) {
		this.fragment = topicsFragment;
	}

	@Override
	public void onLoadMore() {
		fragment.loadTopics();
	}
}

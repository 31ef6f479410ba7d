/*
 * Forwards LoadMoreHelper's request for more items to the activity's loadVideos, which fetches the
 * next topic video page.
 */
package cn.sylevan.video.client;

import cn.sylevan.video.client.util.LoadMoreHelper;

class TopicVideosLoadMoreListener implements LoadMoreHelper.OnLoadMoreListener {
	final TopicVideosActivity activity;

	TopicVideosLoadMoreListener(TopicVideosActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadMore() {
		activity.loadVideos();
	}
}

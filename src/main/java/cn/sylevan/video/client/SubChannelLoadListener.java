/*
 * Forwards LoadMoreHelper's request for more items to the fragment, which fetches the page held in
 * its counter.
 */
package cn.sylevan.video.client;

import cn.sylevan.video.client.util.LoadMoreHelper;

class SubChannelLoadListener implements LoadMoreHelper.OnLoadMoreListener {
	final SubChannelFragment fragment;

	SubChannelLoadListener(SubChannelFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onLoadMore() {
		fragment.loadVideos();
	}

}

/*
 * Forwards the grid's load-more request to FilterResultFragment.loadVideos, which asks for the
 * next page number.
 */
package cn.sylevan.video.client;

import cn.sylevan.video.client.util.LoadMoreHelper;

class LoadMoreListener implements LoadMoreHelper.OnLoadMoreListener {
    final FilterResultFragment fragment;

    LoadMoreListener(FilterResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadMore() {
        fragment.loadVideos();
    }
}

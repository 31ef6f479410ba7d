/*
 * Connects the result list's load-more helper to the search: each request for more runs
 * search(false) for the next page.
 */
package cn.sylevan.video.client;

import cn.sylevan.video.client.util.LoadMoreHelper;

class SearchLoadMoreListener implements LoadMoreHelper.OnLoadMoreListener {
    final SearchActivity activity;

    SearchLoadMoreListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        activity.search(false);
    }
}

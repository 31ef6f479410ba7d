/*
 * On each scroll callback, decides whether to ask the owning LoadMoreHelper for the next page. It
 * shows the spinner and marks the owner as loading, so only one request runs until stopLoading.
 */
package cn.sylevan.video.client.util;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

/**
 * 滚动接近底部时加载下页内容
 *
 *
 */
class LoadMoreScrollListener implements OnScrollListener {
    final LoadMoreHelper owner;
    private int threshold;
    private int lastVisiblePosition;

    LoadMoreScrollListener(LoadMoreHelper owner) {
        this.owner = owner;
        threshold = 0;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        // 以首次非零的第一个可见位置作为距底部的预加载阈值
        if (firstVisibleItem != 0 && threshold == 0) {
            threshold = firstVisibleItem;

        }

        // Example: if the threshold is 3 and the list has 16 items, a load fires once
        // firstVisibleItem + visibleItemCount reaches 13, for instance 3 + 10. Staying at the top
        // (firstVisibleItem 0) never fires.
        if (firstVisibleItem != 0
                && firstVisibleItem + visibleItemCount >= totalItemCount
                - threshold) {
            if (owner.enabled && !owner.loading) {

                // Requiring a new last visible position stops a second load from firing at the
                // same scroll position after stopLoading.
                if (lastVisiblePosition != view.getLastVisiblePosition()) {
                    lastVisiblePosition = view.getLastVisiblePosition();
                    owner.progressBar.setVisibility(View.VISIBLE);
                    owner.loadMoreListener.onLoadMore();
                    owner.loading = true;
                }
            }
        }

    }
}

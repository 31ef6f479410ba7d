/*
 * Adds a small progress spinner below a list and calls a listener when scrolling nears the end, so
 * the caller can load pages one after another. The constructor gives the list weight 1 inside its
 * LinearLayout parent and appends the spinner there. enable installs a LoadMoreScrollListener,
 * which reads the package-visible enabled, loading and progressBar fields and calls onLoadMore.
 * The caller calls stopLoading after each page to allow the next request.
 */
package cn.sylevan.video.client.util;

import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;

/**
 * 上拉加载下页内容
 *
 *
 */
public class LoadMoreHelper {
    OnLoadMoreListener loadMoreListener;
    ProgressBar progressBar;
    boolean loading;
    boolean enabled;
    private AbsListView listView;

    public LoadMoreHelper(AbsListView view, OnLoadMoreListener callback) {
        listView = view;
        loadMoreListener = callback;

        progressBar = new ProgressBar(view.getContext(), null,
                android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(View.GONE);

        // android:layout_weight="1"
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        lp.weight = 1;
        view.setLayoutParams(lp);
        view.setOverScrollMode(AbsListView.OVER_SCROLL_NEVER);

        ViewParent parent = view.getParent();

        if (!(parent instanceof LinearLayout)) {
            throw new RuntimeException("view 的父控件必须为LinearLayout");
        }

        lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        ((LinearLayout) parent).setGravity(Gravity.CENTER_HORIZONTAL);
        ((LinearLayout) parent).addView(progressBar, lp);
    }

    public void enable() {
        enabled = true;
        listView.setOnScrollListener(new LoadMoreScrollListener(this));
    }

    public void stopLoading() {
        progressBar.setVisibility(View.GONE);
        loading = false;
    }

    /**
     * The scroll listener stays installed but checks enabled, so no further loads start until
     * enable is called again.
     */
    public void disable() {
        progressBar.setVisibility(View.GONE);
        enabled = false;
    }

    /**
     * 加载下一页
     */
    public interface OnLoadMoreListener {
        public void onLoadMore();
    }

}

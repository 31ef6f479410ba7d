// Stand-in for the XListView library: a ListView with pull-down refresh and a load-more footer.
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final float PULL_RATIO = 1.8f;

	private IXListViewListener listener;
	private LinearLayout header;
	private TextView headerHint;
	private TextView footerHint;
	private boolean footerAdded;
	private boolean refreshing;
	private boolean loadingMore;
	private int refreshHeight;
	private float lastY = -1;
	private float pullUp;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		refreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		headerHint = new TextView(context);
		headerHint.setGravity(Gravity.CENTER);
		headerHint.setText("下拉刷新");
		header = new LinearLayout(context);
		header.setGravity(Gravity.BOTTOM);
		header.addView(headerHint, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, refreshHeight));
		// The list measures a row of height 0 as unbounded, so the header sits in a holder that holds it to its height.
		FrameLayout holder = new FrameLayout(context);
		holder.addView(header, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addHeaderView(holder);

		footerHint = new TextView(context);
		footerHint.setGravity(Gravity.CENTER);
		footerHint.setMinHeight(refreshHeight);
		footerHint.setText("查看更多");
		footerHint.setOnClickListener(v -> startLoadMore());
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, after every header, so it stays the last row.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footerHint);
		}
		super.setAdapter(adapter);
	}

	public void stopRefresh() {
		refreshing = false;
		headerHint.setText("下拉刷新");
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loadingMore = false;
		footerHint.setText("查看更多");
	}

	private int headerHeight() {
		return header.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		header.getLayoutParams().height = Math.max(0, height);
		header.requestLayout();
		if (!refreshing)
			headerHint.setText(height > refreshHeight ? "松开刷新数据" : "下拉刷新");
	}

	private void startLoadMore() {
		if (loadingMore || refreshing)
			return;
		loadingMore = true;
		footerHint.setText("正在加载...");
		if (listener != null)
			listener.onLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			pullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (getFirstVisiblePosition() == 0 && (headerHeight() > 0 || deltaY > 0)) {
				setHeaderHeight(headerHeight() + (int) (deltaY / PULL_RATIO));
				setSelection(0);
				return true;
			}
			if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0)
				pullUp -= deltaY;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (getFirstVisiblePosition() == 0 && headerHeight() > 0) {
				// Pulled past the header's height: refresh, and keep the header showing meanwhile.
				if (!refreshing && headerHeight() > refreshHeight) {
					refreshing = true;
					headerHint.setText("正在加载...");
					if (listener != null)
						listener.onRefresh();
				}
				setHeaderHeight(refreshing ? refreshHeight : 0);
			} else if (footerAdded && pullUp > refreshHeight) {
				startLoadMore();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}

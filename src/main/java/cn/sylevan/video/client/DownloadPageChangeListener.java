/*
 * Keeps the tab strip in step with swipes. The underline drawable is taken off the tab named by
 * currentTab before currentTab is overwritten, then put on the new tab. Tab 1 then reloads
 * finished downloads; any other tab calls downloadingFragment.refreshHost.
 */
package cn.sylevan.video.client;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

class DownloadPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
	final DownloadActivity activity;

	DownloadPageChangeListener(DownloadActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		((TextView) activity.tabLayout.getChildAt(activity.currentTab))
				.setCompoundDrawables(null, null, null, null);

		((TextView) activity.tabLayout.getChildAt(position))
				.setCompoundDrawables(null, null, null, activity.stripDrawable);
		activity.currentTab = position;
		if (activity.currentTab == 1) {
			activity.downloadedFragment.refreshList();
		} else {
			activity.downloadingFragment.refreshHost();
		}
	}
}

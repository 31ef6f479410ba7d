/*
 * On click, unless the activity is editing, moves the underline drawable from the current tab to
 * tab tabIndex, records tabIndex as currentTab and shows that page in the pager. The old underline
 * is cleared first, while currentTab still names the old tab.
 */
package cn.sylevan.video.client;

import android.view.View;
import android.widget.TextView;

class DownloadTabClickListener implements View.OnClickListener {
	final DownloadActivity activity;

	private final int tabIndex;

	DownloadTabClickListener(DownloadActivity activity, int tabIndex) {
		super();
		this.activity = activity;
		this.tabIndex = tabIndex;
	}

	@Override
	public void onClick(View v) {
		if (!activity.isEditing()) {
			((TextView) activity.tabLayout.getChildAt(activity.currentTab))
					.setCompoundDrawables(null, null, null, null);
			((TextView) activity.tabLayout.getChildAt(tabIndex))
					.setCompoundDrawables(null, null, null,
							activity.stripDrawable);
			activity.currentTab = tabIndex;
			activity.pager.setCurrentItem(tabIndex);
		}
	}
}

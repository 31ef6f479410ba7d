/*
 * Swaps the adapter of the detail screen's shared tab list when a tab becomes checked, matching
 * the button's text against four string resources. The series tab always uses episodeAdapter. The
 * summary, similar and comment tabs use their own adapter when it holds items, and otherwise an
 * adapter built by buildTabAdapter with code 1, 3 or 2. Unchecked events are ignored so each
 * switch acts once, and text that matches none of the four changes nothing.
 */
package cn.sylevan.video.client;

import android.widget.CompoundButton;

class TabCheckedListener implements
		android.widget.CompoundButton.OnCheckedChangeListener {
	final DetailActivity.TabPanel owner;

	TabCheckedListener(DetailActivity.TabPanel tabpanel) {
		super();
		owner = tabpanel;
	}

	public void onCheckedChanged(CompoundButton compoundbutton, boolean ischecked) {
		if (!ischecked)
			return;
		String text = compoundbutton.getText().toString();
		if (text.equals(owner.activity.getString(R.string.detail_tab_series))) {
			owner.activity.tabList.setAdapter(owner.activity.episodeAdapter);
		} else if (text
				.equals(owner.activity.getString(R.string.detail_tab_summary))) {
			if (owner.activity.summaryItems == null
					|| owner.activity.summaryItems.isEmpty())
				owner.activity.tabList
						.setAdapter(DetailActivity.buildTabAdapter(
								owner.activity, 1));
			else
				owner.activity.tabList
						.setAdapter(owner.activity.summaryItems);
		} else if (text
				.equals(owner.activity.getString(R.string.detail_tab_similar))) {
			if (owner.activity.recommendAdapter == null
					|| owner.activity.recommendAdapter.isEmpty())
				owner.activity.tabList
						.setAdapter(DetailActivity.buildTabAdapter(
								owner.activity, 3));
			else
				owner.activity.tabList
						.setAdapter(owner.activity.recommendAdapter);
		} else if (text
				.equals(owner.activity.getString(R.string.detail_tab_comment))) {
			if (owner.activity.commentAdapter == null
					|| owner.activity.commentAdapter.isEmpty())
				owner.activity.tabList
						.setAdapter(DetailActivity.buildTabAdapter(
								owner.activity, 2));
			else
				owner.activity.tabList
						.setAdapter(owner.activity.commentAdapter);
		}
	}
}

package cn.sylevan.video.client;

import android.view.View;
import android.widget.LinearLayout;

import cn.sylevan.video.client.domain.ImChannel;

/**
 * Marks the clicked tab as the only selected one by comparing tags, then swaps the list to that
 * channel's sub-channels.
 */
class ChannelTabClickListener implements View.OnClickListener {
	final SubscribeActivity activity;

	ChannelTabClickListener(SubscribeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		LinearLayout tabLayout = (LinearLayout) v.getParent();
		int tabCount = tabLayout.getChildCount();
		for (int i = 0; i < tabCount; i++) {
			View tab = tabLayout.getChildAt(i);
			if (v.getTag().equals(tab.getTag())) {
				tab.setSelected(true);
			} else {
				tab.setSelected(false);
			}
		}
		activity.subChannels.clear();
		activity.subChannels.addAll(((ImChannel) v.getTag()).getSubChannels());
		// The count restarts at zero for the new list; the adapter is expected to recount the
		// checked boxes as it binds.
		activity.checkedCount = 0;
		activity.subChannelAdapter.notifyDataSetChanged();
	}
}

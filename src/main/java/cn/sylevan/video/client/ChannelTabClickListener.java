/*
 * Switches the shown channel when a tab is tapped. It selects the tabs whose tag equals the tapped
 * tab's tag and deselects all others, then replaces the activity's sub-channel list with the
 * tapped channel's sub-channels.
 */
package cn.sylevan.video.client;

import android.view.View;
import android.widget.LinearLayout;

import cn.sylevan.video.client.domain.ImChannel;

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
			// Each tab's tag is compared with equals(), so a tab with a null tag is simply
			// deselected.
			if (v.getTag().equals(tab.getTag())) {
				tab.setSelected(true);
			} else {
				tab.setSelected(false);
			}
		}
		activity.subChannels.clear();
		activity.subChannels.addAll(((ImChannel) v.getTag()).getSubChannels());
		// The count is that of the new list's checked sub-channels.
		activity.checkedCount = activity.subChannelAdapter.countChecked();
		// The checked count is recounted first, so ChannelCheckListener's last-box rule sees the
		// new list.
		activity.subChannelAdapter.notifyDataSetChanged();
	}
}

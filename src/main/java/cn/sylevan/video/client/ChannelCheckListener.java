/*
 * Handles a tap on a sub-channel checkbox. It keeps the activity's count of checked boxes in step
 * and refuses to clear the last checked one. It then records the change in the activity's
 * subscription list: it finds the entry for the tapped sub-channel, or adds a new one, and flips
 * that entry's subscribed flag.
 */
package cn.sylevan.video.client;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import cn.sylevan.video.client.domain.ImSubChannel;
import cn.sylevan.video.client.domain.ImSubscribe;

class ChannelCheckListener implements View.OnClickListener {
	final SubscribeActivity.SubChannelAdapter adapter;

	ChannelCheckListener(SubscribeActivity.SubChannelAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		// The checkbox has already toggled when onClick runs, so "unchecked with a count of 1"
		// means the user just cleared the only checked box; it is checked again and nothing else
		// changes.
		if (!((CheckBox) v).isChecked() && (adapter.activity.checkedCount == 1)) {
			// 已经最后一个了，不能取消订阅
			Toast.makeText(adapter.activity.getApplicationContext(), "请至少订阅一个子频道", Toast.LENGTH_SHORT).show();
			((CheckBox) v).setChecked(true);
			return;
		}
		if (((CheckBox) v).isChecked()) {
			adapter.activity.checkedCount++;
		} else {
			adapter.activity.checkedCount--;
		}
		// 已经订阅过的就不需要再添加了
		ImSubChannel sub = (ImSubChannel) v.getTag();
		// The tag of the tapped view is the ImSubChannel, matched against each entry by
		// sub-channel id.
		ImSubscribe subscribe = null;
		boolean subscribed = false;
		for (int i = 0; i < adapter.activity.subscriptions.size(); i++) {
			subscribe = adapter.activity.subscriptions.get(i);
			if (sub.getId() == subscribe.getSubchannelId()) {
				subscribed = true;
				break;
			}
		}
		if (!subscribed) {
			// A new entry starts at the sub-channel's default and is flipped below. For example, a
			// default of true is stored as false.
			subscribe = new ImSubscribe();
			subscribe.setSubchannelId(sub.getId());
			subscribe.setSubscribed(sub.isDefaultSubscribed());
			adapter.activity.subscriptions.add(subscribe);
		}
		// This runs for both found and new entries, so every tap inverts the stored flag exactly
		// once.
		subscribe.setSubscribed(!subscribe.isSubscribed());
	}
}

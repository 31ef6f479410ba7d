/*
 * Lets the user choose which sub-channels to subscribe to. One tab is added per channel from
 * ContentStore, and the first tab's sub-channels are shown as a checkbox list. The subscriptions
 * list is shared with the adapter and the listeners, and it is saved back through ContentStore
 * when the activity is destroyed. checkedCount starts as the number of sub-channels in the first
 * tab that are subscribed.
 */
package cn.sylevan.video.client;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sylevan.video.client.domain.ImChannel;
import cn.sylevan.video.client.domain.ImSubChannel;
import cn.sylevan.video.client.domain.ImSubscribe;
import cn.sylevan.video.client.util.ContentStore;
import cn.sylevan.video.client.widget.ImoveTitleBar;

import java.util.ArrayList;
import java.util.List;

public class SubscribeActivity extends Activity {
	private List<ImChannel> channels;
	SubChannelAdapter subChannelAdapter;
	List<ImSubChannel> subChannels = new ArrayList<ImSubChannel>();
	List<ImSubscribe> subscriptions;
	private ListView listView;
	int checkedCount = 0;
	private ImoveTitleBar titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscribe);

		titleBar = (ImoveTitleBar) findViewById(R.id.titleBar);
		titleBar.setLeftButtonMode(ImoveTitleBar.MODE_BACK);
		titleBar.setTitle(getString(R.string.subsribe_title));

		LinearLayout layoutTabs = (LinearLayout) findViewById(R.id.layoutTabs);
		channels = ContentStore.loadChannels(this);
		subscriptions = ContentStore.loadSubscribes(this);
		int n = channels.size();
		for (int i = 0; i < n; i++) {
			View tab = View.inflate(this, R.layout.view_subscribe_tab, null);
			Button button = (Button) tab.findViewById(R.id.button);
			button.setText(channels.get(i).getName());
			layoutTabs.addView(tab);

			// Each tab carries its channel in its tag, and ChannelTabClickListener receives this
			// activity.
			tab.setTag(channels.get(i));
			tab.setOnClickListener(new ChannelTabClickListener(this));
		}
		listView = (ListView) findViewById(R.id.listView);
		// The first channel's tab starts selected, and its sub-channels fill the list.
		View tab = layoutTabs.getChildAt(0);
		tab.setSelected(true);
		ImChannel channel = (ImChannel) tab.getTag();
		subChannels.addAll(channel.getSubChannels());
		// The adapter wraps the same subChannels list object, so changes to that list show up
		// after a notifyDataSetChanged.
		subChannelAdapter = new SubChannelAdapter(this, subChannels);
		listView.setAdapter(subChannelAdapter);
		checkedCount = subChannelAdapter.countChecked();
	}

	class SubChannelAdapter extends ArrayAdapter<ImSubChannel> {
		final SubscribeActivity activity = SubscribeActivity.this;
		final class SubChannelViewHolder {
			private TextView title;
			private ImageView icon;
			private CheckBox checkBox;
		}

		public SubChannelAdapter(Context context, List<ImSubChannel> channels) {
			// A resource id of 0 works here because getView always inflates item_subscribe itself.
			super(context, 0, channels);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SubChannelViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.item_subscribe, null);
				holder = new SubChannelViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.lblTitle);
				holder.icon = (ImageView) convertView.findViewById(R.id.imgIcon);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
				convertView.setTag(holder);
			} else {
				holder = (SubChannelViewHolder) convertView.getTag();
			}
			final ImSubChannel chan = getItem(position);
			holder.title.setText(chan.getName());
			holder.icon.setImageResource(R.drawable.ic_stub);
			// The checkbox's tag is set to the bound sub-channel, so its listener can tell which
			// one was clicked.
			holder.checkBox.setOnClickListener(new ChannelCheckListener(this));
			ImSubscribe sub = null;
			// Finds the first saved entry for this sub-channel; sub stays null when none matches.
			for (int i = 0; i < subscriptions.size(); i++) {
				sub = subscriptions.get(i);
				if (chan.getId() == sub.getSubchannelId())
					break;
				else
					sub = null;
			}

			boolean defaultSub = chan.isDefaultSubscribed();
			holder.checkBox.setTag(chan);
			// A saved choice overrides the default. Only when nothing is saved does
			// isDefaultSubscribed decide.
			if (sub != null) {
				if (sub.isSubscribed()) {
					holder.checkBox.setChecked(true);
				} else {
					holder.checkBox.setChecked(false);
				}
			} else if (defaultSub) {
				// subscribed by default, and the user hasn't changed its status yet
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
			return convertView;
		}

		/** The shown sub-channels subscribed, by saved choice or else by default. */
		int countChecked() {
			int count = 0;
			for (int position = 0; position < getCount(); position++) {
				boolean subscribed = getItem(position).isDefaultSubscribed();
				// A saved entry overrides the default; when several match, the last one decides.
				for (ImSubscribe sub : subscriptions) {
					if (sub.getSubchannelId() == getItem(position).getId())
						subscribed = sub.isSubscribed();
				}
				if (subscribed)
					count++;
			}
			return count;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Choices are written to storage only here, when the activity is destroyed.
		ContentStore.saveSubscribes(getApplicationContext(), subscriptions);
	}
}

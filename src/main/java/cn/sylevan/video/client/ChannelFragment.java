/*
 * Shows one channel as swipeable tabs, with one SubChannelFragment for each sub-channel the user
 * follows, and sets up the activity's title bar for that channel. onCreateView reads the channel
 * id that newInstance stored, finds that channel among the stored channels and keeps only its
 * subscribed sub-channels. It then builds the tab pages in the same order, so the adapter's
 * fragments and subChannels lists line up by position. onActivityCreated uses the channel field
 * set by onCreateView to title the bar and add a search action. The last step of onCreateView
 * starts a tags request for the channel.
 */
package cn.sylevan.video.client;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.sylevan.video.client.domain.ImChannel;
import cn.sylevan.video.client.domain.ImDimension;
import cn.sylevan.video.client.domain.ImSubChannel;
import cn.sylevan.video.client.domain.ImSubscribe;
import cn.sylevan.video.client.util.ContentStore;
import cn.sylevan.video.client.widget.ImoveTitleBar;

import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ChannelFragment extends Fragment{
	
	/**
	 * Tab pages, index-aligned with subChannels; the adapter reads both lists by the same
	 * position.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private List<ImSubscribe> subscribes;
	/**
	 * Sub-channels shown as tabs, in the channel's own order after the subscription filter.
	 */
	private List<ImSubChannel> subChannels = new ArrayList<ImSubChannel>();
	ImChannel channel;
	ImoveTitleBar titleBar;
	
	ArrayList<ImDimension> dimensions = new ArrayList<ImDimension>();
	private TabPageIndicator indicator;
	private int channelId;
	/**
	 * One counter shared by every instance in the process; each view built takes the next value as
	 * its pager's view id.
	 */
	private static int pagerIds = 0;
	/**
	 * Stores the channel id in the arguments under "id", which onCreateView reads back; arguments
	 * are kept when the framework re-creates the fragment.
	 */
	public static ChannelFragment newInstance(int id){
		Bundle data = new Bundle();
		data.putInt("id", id);
		ChannelFragment instance = new ChannelFragment();
		instance.setArguments(data);
		return instance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		FragmentActivity activity = getActivity();
		// The title bar is part of the hosting activity's layout, not this fragment's view; old
		// actions are removed first so each channel shows exactly one search action.
		titleBar = (ImoveTitleBar)activity.findViewById(R.id.titleBar);
		titleBar.setLeftButtonMode(ImoveTitleBar.MODE_MENU);
		// channel was set by onCreateView, which runs before onActivityCreated.
		titleBar.setTitle(channel.getName());
		titleBar.removeAllActions();
		ImoveTitleBar.TitleBarAction action = new ImoveTitleBar.TitleBarAction(R.drawable.ic_search_white, new ChannelSearchClickListener(this));
		titleBar.addAction(action);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		channelId = bundle.getInt("id");
		
		List<ImChannel> channels = ContentStore.loadChannels(getActivity().getApplicationContext());
		subscribes = ContentStore.loadSubscribes(getActivity().getApplicationContext());
		channel = null;
		// Linear search by id; if no stored channel matches, channel stays null and no tabs are
		// built.
		for (ImChannel chl : channels){
			if (channelId == chl.getId()){
				channel = chl;
				break;
			}
		}
		// A view made again on the same instance (back stack, detach) starts from no tabs.
		subChannels.clear();
		fragments.clear();
		if (channel != null){
			List<ImSubChannel> tempSubChannels = channel.getSubChannels();
			for (int index = 0; index < tempSubChannels.size(); index++){
				ImSubChannel subChannel = tempSubChannels.get(index);
				ImSubscribe subscribe = null;
				// Finds the user's subscribe record for this sub-channel; the first match wins.
				for (int index2 = 0; index2 < subscribes.size(); index2++){
					ImSubscribe tempSub = subscribes.get(index2);
					if (subChannel.getId() == tempSub.getSubchannelId()){
						subscribe = tempSub;
						break;
					}
				}
				// An explicit record decides; only with no record does the default-subscribed flag
				// decide. Example: no record and default true shows the tab, but a record with
				// subscribed false hides it even when the default is true.
				if (subscribe == null && subChannel.isDefaultSubscribed()){
					subChannels.add(subChannel);
				}else if (subscribe != null && subscribe.isSubscribed()){
					subChannels.add(subChannel);
				}
			}
		}
		View view = inflater.inflate(R.layout.fragment_channel, null);
		if (subChannels != null){
			for (ImSubChannel subChannel : subChannels){
				Bundle data = new Bundle();
				// Each page gets the channel's cover type and live flag plus its own sub-channel.
				data.putInt("cover-type", channel.getCoverType());
				data.putBoolean("isLive", channel.isLive());
				data.putParcelable("subChannel", subChannel);
				SubChannelFragment fragment = new SubChannelFragment();
				fragment.setArguments(data);
				fragments.add(fragment);
			}
		}
		
        ChannelPagerAdapter adapter = new ChannelPagerAdapter(getFragmentManager());

        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        // The pages live in the activity's fragment manager, which finds them by pager id and
        // position; each pager gets its own id so it never takes an earlier channel's pages.
        pager.setId(++pagerIds);
        pager.setAdapter(adapter);
        
        indicator = (TabPageIndicator)view.findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        pager.setCurrentItem(0);
        // Keeps up to three pages on each side of the current one alive, so nearby tabs are not
        // rebuilt when swiping.
        pager.setOffscreenPageLimit(3);
        loadTags();
		return view;
	}
	
	private void loadTags(){
		// Starts from an empty list each time the view is built.
		dimensions = new ArrayList<ImDimension>();
		if (channel!=null){
		// The request is made only for a found channel, with the channel id as the query
		// parameter.
		new DimensionsTask(this, getActivity()).execute("http://api.example:8080/v4/tags?id="+channel.getId());
		}
	}

	/**
	 * Serves pages straight from the fragment's lists, so getCount, getItem and getPageTitle agree
	 * only while fragments and subChannels have the same length.
	 */
	private class ChannelPagerAdapter extends FragmentPagerAdapter{

		public ChannelPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return subChannels.get(position).getName();
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
		
	}
}

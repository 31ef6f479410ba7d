/*
 * Builds the sliding left menu, which has a header with an avatar, a user name and two buttons,
 * above a grid of channels. onCreate parses the channel list from JSON saved in cross-process
 * shared preferences, and onCreateView then puts two fixed entries in front and binds the grid.
 * Channel taps go through ChannelItemClickListener and avatar or name taps go through onClick, and
 * both reach showFragment, which swaps MainActivity's content. SlidingMenuOpenListener rewrites
 * the header fields on each open, so those fields must be assigned before the menu can open.
 */
package cn.sylevan.video.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sylevan.video.client.domain.ImChannel;
import cn.sylevan.video.client.domain.ImSubChannel;
import cn.sylevan.video.client.domain.ImDongle;
import cn.sylevan.video.client.util.DongleStore;
import cn.sylevan.video.client.util.ImageLoader;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeftMenuFragment extends Fragment implements View.OnClickListener {
    /**
     * Shared with ChannelAdapter, whose constructor points it at the list the adapter was given.
     */
    private List<ImChannel> channels;

    /**
     * Package-visible so SlidingMenuOpenListener can update the avatar and user name when the menu
     * opens.
     */
    ImageView avatarView;
    TextView userNameView;

    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts empty, so if the saved JSON is missing or malformed the grid still shows the two
        // fixed entries.
        channels = new ArrayList<ImChannel>();
        // Same file and key that SplashChannelCallback writes the channel response into.
        SharedPreferences prefs = this.getActivity().getSharedPreferences("PREF_CROSS_PROCESS",
                Context.MODE_MULTI_PROCESS);
        if (prefs != null) {
            String pref = prefs.getString("pref-channels", "");
            try {
                // Expects a shape like
                // {"channels":[{"id":5,"name":"A","icon":"u","cover-type":0,"sub-channels":[{"id":7,"name":"B","icon":"v"}]}]}.
                // An absent key gives an empty string, which the parser rejects, so control lands
                // in the catch with no channels.
                JSONObject channelMap = new JSONObject(pref);
                JSONArray jsonChannels = channelMap.getJSONArray("channels");
                for (int i = 0; i < jsonChannels.length(); i++) {
                    JSONObject jsonChannel = jsonChannels.getJSONObject(i);
                    ImChannel channel = new ImChannel();
                    // Every key read here is required. A missing one throws and ends parsing, and
                    // only the channels already added are kept.
                    channel.setId(jsonChannel.getInt("id"));
                    channel.setName(jsonChannel.getString("name"));
                    channel.setIconUrl(jsonChannel.getString("icon"));
                    channel.setCoverType(jsonChannel.getInt("cover-type"));

                    JSONArray jsonSubChannels = jsonChannel
                            .getJSONArray("sub-channels");
                    List<ImSubChannel> subChannels = new ArrayList<ImSubChannel>();
                    for (int j = 0, count = jsonSubChannels.length(); j < count; j++) {
                        ImSubChannel subChannel = new ImSubChannel();
                        JSONObject jsonSubChannel = jsonSubChannels
                                .getJSONObject(j);
                        subChannel.setId(jsonSubChannel.getInt("id"));
                        subChannel.setName(jsonSubChannel.getString("name"));
                        subChannel.setIcon(jsonSubChannel.getString("icon"));
                        subChannels.add(subChannel);
                    }
                    channel.setSubChannels(subChannels);
                    channels.add(channel);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sliding_left_menu, null);

        avatarView = (ImageView) view.findViewById(R.id.imgAvatar);
        avatarView.setOnClickListener(this);
        userNameView = (TextView) view.findViewById(R.id.lblUserName);
        userNameView.setOnClickListener(this);
        Button cacheButton = (Button) view.findViewById(R.id.btnCache);
        cacheButton.setOnClickListener(this);
        Button deviceButton = (Button) view.findViewById(R.id.btnDevice);
        deviceButton.setOnClickListener(this);

        // Requires the hosting activity to implement the sliding menu activity base; any other
        // host fails this cast.
        SlidingMenu menu = ((com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityBase) this.getActivity()).getSlidingMenu();
        menu.setOnOpenListener(new SlidingMenuOpenListener(this, menu));

        // Both fixed entries are inserted at index 0, with 1002 first, so the order becomes 1001,
        // 1002, then the parsed channels.
        ImChannel channelRecommend = new ImChannel();
        channelRecommend.setId(1002);
        channelRecommend.setName("专题");
        channels.add(0, channelRecommend);
        channelRecommend = new ImChannel();
        channelRecommend.setId(1001);
        channelRecommend.setName("推荐");
        channels.add(0, channelRecommend);

        GridView channelListView = (GridView) view.findViewById(R.id.leftMenuGridView);
        channelListView.setAdapter(new ChannelAdapter(this.getActivity(), R.layout.item_sliding_menu, channels));
        channelListView.setOnItemClickListener(new ChannelItemClickListener(this));
        return view;
    }

    public void showFragment(Fragment fragment) {
        // Does nothing unless the fragment is attached to a MainActivity, for example when
        // getActivity() returns null.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).switchContent(fragment);
        }
    }

    @Override
    public void onClick(View v) {
        Fragment fragment = null;
        // Avatar and name open UserFragment in the content area. The two buttons start separate
        // activities instead, so fragment stays null for them and showFragment is skipped.
        switch (v.getId()) {
        case R.id.imgAvatar:
        case R.id.lblUserName:
            fragment = new UserFragment();
            break;
        case R.id.btnCache:
            startActivity(new Intent(this.getActivity(), DownloadActivity.class));
            break;
        case R.id.btnDevice:
            // A stored dongle sends the user straight to ControllerActivity. With none stored,
            // ScanDevicesActivity is opened.
            ImDongle lastDongle = DongleStore.loadDongle(this.getActivity());
            if (lastDongle != null)
                startActivity(new Intent(this.getActivity(), ControllerActivity.class));
            else
                startActivity(new Intent(this.getActivity(), ScanDevicesActivity.class));
            break;
        }
        if (fragment != null)
            showFragment(fragment);
    }

    /**
     * Binds each channel to an icon-and-title cell, keeping one inflated view per position in
     * viewCache rather than reusing convertView.
     */
    private class ChannelAdapter extends ArrayAdapter<ImChannel> {

        private class ViewHolder {
            private ImageView iconView;
            private TextView titleView;
        }
        
        /**
         * Keyed by adapter position. Each position is inflated once, and that view is returned on
         * every later getView call for it.
         */
        private Map<Integer, View> viewCache = new HashMap<Integer, View>();
        private Context context;

        public ChannelAdapter(Context context, int resource,
                List<ImChannel> objects) {
            super(context, resource, objects);
            this.context = context;
            // Points the fragment's channels field at this adapter's list, which getView reads.
            channels = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view = viewCache.get(position);
            if (view == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.item_sliding_menu, null);
                holder.iconView = (ImageView) view.findViewById(R.id.imgCover);
                holder.titleView = (TextView) view.findViewById(R.id.title);
                view.setTag(holder);
                viewCache.put(position, view);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            if (channels.size() > 0) {
                ImChannel channel = channels.get(position);
                // The fixed ids have no icon URL, so they use bundled drawables. Every other
                // channel loads its icon by URL through ImageLoader.
                if (channel.getId() == 1001) {
                    holder.iconView.setImageResource(R.drawable.ic_channel_recommended);
                } else if (channel.getId() == 1002) {
                    holder.iconView.setImageResource(R.drawable.ic_channel_topics);
                } else {
                    ImageLoader.getInstance().display(context, channel.getIconUrl(), holder.iconView);
                }
                holder.titleView.setText(channel.getName());
            }
            return view;
        }
    }
}

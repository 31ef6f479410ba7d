/*
 * Shows a paged list of topics, ten per request. onCreate makes the empty topics list.
 * onActivityCreated puts the activity's title bar into menu mode with the topics title.
 * onCreateView builds the list, enables LoadMoreHelper and asks for the page held in page.
 * TopicsLoadTask appends each reply to topics, advances page and creates the TopicAdapter on the
 * first reply. TopicsLoadMoreListener calls loadTopics for later pages.
 */
package cn.sylevan.video.client;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sylevan.video.client.util.ImageLoader;
import cn.sylevan.video.client.util.LoadMoreHelper;
import cn.sylevan.video.client.util.NetFailView;
import cn.sylevan.video.client.domain.ImTopic;
import cn.sylevan.video.client.widget.ImoveTitleBar;

import java.util.ArrayList;
import java.util.List;

public class TopicsFragment extends Fragment{
	
	ListView listView;
	/**
	 * This stays null until the first successful reply creates it.
	 */
	TopicAdapter adapter;
	
	LoadMoreHelper loadMoreHelper;
	
	/**
	 * This is the next page to request. It starts at 0 and goes up by one with each reply that
	 * parses.
	 */
	int page;
	NetFailView netFailView;
	
	/**
	 * The list is created in onCreate, appended to by TopicsLoadTask, and shared with the adapter.
	 */
	List<ImTopic> topics = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		topics = new ArrayList<ImTopic>();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The title bar belongs to the activity's layout, so it is configured here and not in
		// onCreateView.
		ImoveTitleBar titleBar = (ImoveTitleBar) getActivity().findViewById(R.id.titleBar);
    	titleBar.setLeftButtonMode(ImoveTitleBar.MODE_MENU);
    	titleBar.removeAllActions();
    	titleBar.setTitle(R.string.topics_title);
    	titleBar.refresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_topics, null);
		
		netFailView = new NetFailView(this.getActivity());
		listView = (ListView) view.findViewById(R.id.pull_refresh_list);
        listView.setSelector(getResources().getDrawable(android.R.color.transparent));
		loadMoreHelper = new LoadMoreHelper(listView, new TopicsLoadMoreListener(this));
        loadMoreHelper.enable();
        
        listView.setOnItemClickListener(new TopicClickListener(this));
        
        loadTopics();
		
		return view;
	}
	
	final void loadTopics() {
		String url = "http://video-v4.service.example:8080/v4/topics" + "?page-size=10&page=" + page;
		// The loading message resource is passed only for page 0; later pages pass -1.
		new TopicsLoadTask(this, this.getActivity(), page == 0 ? R.string.msg_loading : -1).execute(url);
	}

	class TopicAdapter extends ArrayAdapter<ImTopic>{
		private Context context;

		/**
		 * The resource id goes only to the superclass, because getView inflates item_topic itself.
		 */
		public TopicAdapter(Context context, int textViewResourceId, List<ImTopic> objects) {
			super(context, textViewResourceId, objects);
			this.context = context;
			// This rebinds the fragment's topics field to the list the adapter shows; at the only
			// call site it is the same list.
			topics = objects;
		}
		
		private final class TopicViewHolder{
	        private ImageView cover;
	        private ImageView corner;
	        private TextView time;
	        private TextView name;
	        public View mask;
	        private View container;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TopicViewHolder holder;
			if (convertView == null){
				holder = new TopicViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_topic, null);
				holder.cover = (ImageView) convertView.findViewById(R.id.imgCover);
				holder.container = convertView.findViewById(R.id.layoutContainer);
				holder.corner = (ImageView) convertView.findViewById(R.id.imgCorner);
				holder.time = (TextView) convertView.findViewById(R.id.lblTime);
				holder.name = (TextView) convertView.findViewById(R.id.lblName);
				holder.mask = convertView.findViewById(R.id.viewMask);
				convertView.setTag(holder);
			} else {
				holder = (TopicViewHolder) convertView.getTag();
			}
			// With an empty list, the recycled row is returned unchanged.
			if (topics.size() > 0){
        		ImTopic topic = topics.get(position);
        		DisplayMetrics metrics = new DisplayMetrics();
        		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(metrics);
                // The usable width is the screen width minus the row's own left and right padding.
                int w = metrics.widthPixels - convertView.getPaddingLeft() - convertView.getPaddingRight();
                // For example, 1080 px with no padding gives 480, and 720 px gives 320.
                int h = w*480/1080;//按照480:1080的高宽比设置显示高度
        		
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.cover.getLayoutParams();
				layoutParams.height = h;
				holder.cover.setLayoutParams(layoutParams);
				
				layoutParams = (FrameLayout.LayoutParams) holder.mask.getLayoutParams();
				layoutParams.height = h;
				holder.mask.setLayoutParams(layoutParams);

				// The cover, mask and container all get the same height, so they line up over one
				// another.
				layoutParams = (FrameLayout.LayoutParams) holder.container.getLayoutParams();
				layoutParams.height = h;
				holder.container.setLayoutParams(layoutParams);

            	ImageLoader.getInstance().display(context, topic.getCoverImage(), holder.cover, R.drawable.ic_stub);

            	// 角标
            	ImageLoader.getInstance().display(context, topic.getCornerImage(), holder.corner);
            	holder.name.setText(topic.getName());
            	// The creation time is a long, which DateFormat formats as epoch milliseconds.
            	holder.time.setText(DateFormat.format("yyyy/MM/dd", topic.getCreateTime()));
			}
			return convertView;
		}
	}
}

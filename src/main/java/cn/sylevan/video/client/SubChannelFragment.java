/*
 * Shows one sub-channel's videos in a paged grid. The arguments give the sub-channel, a live flag
 * and a cover type. onCreateView builds the grid, sizes the columns from the screen width and
 * starts the first load. VideosLoadTask appends each reply to the shared videos list, advances
 * page and calls refreshAdapter. LoadMoreHelper asks for later pages through
 * SubChannelLoadListener. showNetFail shows or hides the failure view, and pendingShow carries a
 * request made before the view existed.
 */
package cn.sylevan.video.client;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sylevan.video.client.util.DensityUtils;
import cn.sylevan.video.client.util.ImageLoader;
import cn.sylevan.video.client.util.LoadMoreHelper;
import cn.sylevan.video.client.util.NetFailView;
import cn.sylevan.video.client.util.TimeFormatter;
import cn.sylevan.video.client.domain.ImSubChannel;
import cn.sylevan.video.client.domain.ImVideo;
import cn.sylevan.video.client.domain.enums.ImCoverType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SubChannelFragment extends Fragment{
	
	/** 类型为{@link ImSubChannel}的数据对象，频道id,频道name*/
	private ImSubChannel subChannel;
	/**
	 * This is compared with ImCoverType ordinals. PORTRAIT gives three columns and a
	 * portrait-shaped cover; any other value gives two columns and a landscape cover.
	 */
	private int coverType;
	/**
	 * This decides whether a tapped video opens the detail screen or the player.
	 */
	boolean isLive;
	
	/**
	 * The adapter and VideosLoadTask share this list; replies are appended to it.
	 */
	List<ImVideo> videos;
	
	private GridView gridView;
	private VideoAdapter adapter;
	
	LoadMoreHelper loadMoreHelper;
	
	/** 当前新数据的页码*/
	int page = 0;
	
	/** 已经处理过新数据的页码列表*/
	HashSet<Integer> loadedPages = null;
	
	TextView emptyLabel;

	private NetFailView netFailView;

	/**
	 * This is a pixel width, the screen width divided by the column count; the adapter derives
	 * each cover's height from it.
	 */
	private int columnWidth;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		
		// The arguments bundle must be present, because it is read without a null check.
		subChannel = bundle.getParcelable("subChannel");
		isLive = bundle.getBoolean("isLive");
		coverType = bundle.getInt("cover-type");
		
		videos = new ArrayList<ImVideo>();
		loadedPages = new HashSet<Integer>();
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_subchannel, null);
		
		netFailView = new NetFailView(this.getActivity());
		gridView = (GridView) view.findViewById(R.id.gridView);
		gridView.setSelector(getResources().getDrawable(android.R.color.transparent));
		// The grid gets 5dp of padding on the left and right and none on the top or bottom.
		gridView.setPadding(DensityUtils.dip2px(this.getActivity().getApplicationContext(), 5), DensityUtils.dip2px(this.getActivity().getApplicationContext(), 0), DensityUtils.dip2px(this.getActivity().getApplicationContext(), 5), 0);
		
		int columns = 2;
		if (coverType == ImCoverType.PORTRAIT.ordinal()){
			columns = 3;
		}
		gridView.setNumColumns(columns);
        
		DisplayMetrics metrics = new DisplayMetrics();
    	WindowManager wm = (WindowManager) this.getActivity().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // For example, 1080 px across two columns gives 540. The grid's padding is not subtracted.
        columnWidth = metrics.widthPixels / columns;
        
        View emptyView = view.findViewById(android.R.id.empty);
        emptyLabel = (TextView) emptyView.findViewById(R.id.lblEmptyResult);
		gridView.setEmptyView(emptyView);
		
		// The adapter survives a rebuilt view on the same fragment instance. A rebuild reuses the
		// loaded videos and does not start another first-page request.
		if (adapter == null){
			adapter = new VideoAdapter(this.getActivity().getApplicationContext(), videos, coverType);
			loadVideos();
		}
    	// A fresh GridView has no adapter, so refreshAdapter attaches it here.
    	refreshAdapter();

		gridView.setOnItemClickListener(new SubChannelVideoClickListener(this));
		
		// A new helper is made with each view and bound to this grid.
		loadMoreHelper = new LoadMoreHelper(gridView, new SubChannelLoadListener(this));
		loadMoreHelper.enable();
		
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// showNetFail may run before the view exists; the flag replays the failure view once the
		// view is ready.
		if (pendingShow){
			showNetFail(true);
		}
		super.onViewCreated(view, savedInstanceState);
	}

	final void loadVideos() {
		// This requests 24 videos per page. page is the next page to fetch, counted from 0.
		String url = "http://video-v4.service.example:8080/v4/videos/sub-channel" + "?id=" + subChannel.getId() + "&page-size="
				+ 24 + "&page=" + page;
		new VideosLoadTask(this, this.getActivity()).execute(url);
	}
    
    /**
     * The first call with a grid attaches the adapter; later calls only notify it. Before
     * onCreateView runs, it does nothing.
     */
    final void refreshAdapter(){
        if (gridView != null){
        	if (gridView.getAdapter() == null){
        		gridView.setAdapter(adapter);
        	}else{
        		adapter.notifyDataSetChanged();
        	}
        }
    }
    
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private class VideoAdapter extends ArrayAdapter<ImVideo>{
    	private Context context;
    	private int coverType;
    	
		public VideoAdapter(Context context, List<ImVideo> objects, int coverType) {
			super(context, 0, objects);
			this.context = context;
			this.coverType = coverType;
			// This also points the fragment's videos field at the given list, which at the only
			// call site is that same list.
			videos = objects;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_subchannel, null);
				holder.cover = (ImageView) convertView.findViewById(R.id.imgCover);
				holder.title = (TextView) convertView.findViewById(R.id.lblTitle);
				holder.rating = (TextView) convertView.findViewById(R.id.lblRating);
				holder.description = (TextView) convertView.findViewById(R.id.lblDescription);
				holder.mask = convertView.findViewById(R.id.viewMask);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// With an empty list, the recycled row is returned unchanged.
			if (videos.size() > 0){
        		ImVideo video = videos.get(position);

                // The height is the type's ratio times the column width, for example 540 × the
                // landscape ratio in a two-column grid.
                int coverHeight = (int) (coverType == ImCoverType.PORTRAIT.ordinal() ? ImCoverType.PORTRAIT.getRatio() * columnWidth
						: ImCoverType.LANDSCAPE.getRatio() * columnWidth);
        		
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.cover.getLayoutParams();
				layoutParams.height = coverHeight;
				holder.cover.setLayoutParams(layoutParams);
				
				// The mask gets the same height so it covers the image exactly.
				layoutParams = (RelativeLayout.LayoutParams) holder.mask.getLayoutParams();
				layoutParams.height = coverHeight;
				holder.mask.setLayoutParams(layoutParams);
        		
            	// The stub drawable fills the cover until the image arrives.
            	ImageLoader.getInstance().display(context, video.getCover(), holder.cover, R.drawable.ic_stub);
				
        		holder.title.setText(video.getName());
        		holder.rating.setText(TimeFormatter.formatRating(video.getRating()));
        		holder.description.setText(video.getDescription());
			}
			return convertView;
		}
		
		private class ViewHolder{
	        private ImageView cover;
	        private TextView title;
	        private TextView rating;
	        private TextView description;
	        private View mask;
		}
    }

	/**
	 * This holds the most recent request, so onViewCreated can replay a failure view that was
	 * asked for too early.
	 */
	private boolean pendingShow = false;
	final void showNetFail(final boolean show){
		pendingShow = show;
		final View view = getView();
		// The view is changed only while it is attached and shown.
		if (view != null && view.isShown()){
			if (show){
				netFailView.show((ViewGroup) view, new SubChannelRetryClickListener(this));
			}else{
				netFailView.hide();
			}
		}
	}
}

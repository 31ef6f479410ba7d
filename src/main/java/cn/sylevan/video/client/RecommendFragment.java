/*
 * Builds the recommendation screen: a list of channel rows, each showing up to six video covers,
 * headed by an auto-advancing banner carousel. Creating the fragment starts a splash fetch;
 * creating its view sizes the banner, sets up the title bar and starts a recommendations fetch,
 * whose handler then calls showBanners and sets a ChannelAdapter on the list. While the fragment
 * is started, a single-thread scheduler runs AutoScrollTask every scrollInterval seconds, which
 * messages BannerHandler to step the pager on the handler's thread. Pull-to-refresh reloads
 * recommendations; load-more only resets the list's indicators.
 */
package cn.sylevan.video.client;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sylevan.video.client.domain.ImVideo;
import cn.sylevan.video.client.domain.enums.ImBannerType;
import cn.sylevan.video.client.domain.enums.ImCoverType;
import cn.sylevan.video.client.util.ImageLoader;
import cn.sylevan.video.client.util.Md5Hasher;
import cn.sylevan.video.client.util.NetFailView;
import cn.sylevan.video.client.widget.CustomViewPager;
import cn.sylevan.video.client.widget.ImoveTitleBar;

import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import me.maxwin.view.XListView;

public class RecommendFragment extends Fragment implements XListView.IXListViewListener {

	/**
	 * Read and written by RecommendResponseHandler, which sets its adapter and stops its refresh
	 * and load-more indicators.
	 */
	XListView listView;

	/**
	 * Shown over the fragment's root view by RecommendResponseHandler on error and hidden on
	 * success.
	 */
	NetFailView statusView;

	/**
	 * Package-visible so AutoScrollTask can check its child count; BannerHandler moves it one page
	 * per tick.
	 */
	CustomViewPager bannerPager;


	/**
	 * Seconds before the first auto-scroll and between the end of one run and the start of the
	 * next.
	 */
	private int scrollInterval = 5;

	/**
	 * Number of pager pages, which is the banners plus the trailing prompt page; BannerHandler
	 * wraps its page index with it.
	 */
	private int bannerCount = 0;

	private TextView bannerTitle;

	private CirclePageIndicator pageIndicator;

	private View bannerView;

	/**
	 * Screen size taken once in onCreateView; ChannelAdapter divides its width to size the covers.
	 */
	private DisplayMetrics displayMetrics;

	private ScheduledExecutorService scheduler;

	private ImoveTitleBar titleBar;

	/**
	 * Created with no Looper argument, so it handles messages on the thread that constructs the
	 * fragment, not on the scheduler thread that sends them.
	 */
	Handler handler = new BannerHandler(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView;

		mainView = inflater.inflate(R.layout.fragment_recommend, container,
				false);

		statusView = new NetFailView(this.getActivity());

		displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);

		// The title bar is found in the activity rather than in this fragment's layout, so each
		// view creation reconfigures the activity's bar.
		titleBar = (ImoveTitleBar) getActivity().findViewById(R.id.titleBar);
		titleBar.setTitle(R.string.recommend_title);
		titleBar.setLeftButtonMode(ImoveTitleBar.MODE_MENU);
		titleBar.removeAllActions();
		titleBar.addAction(new ImoveTitleBar.TitleBarAction(R.layout.view_title_bar_search_action, new RecommendSearchClickListener(this)));

		// Inflated with no parent; it is attached to the list as a header only later, in
		// showBanners, when there are banners.
		bannerView = inflater.inflate(R.layout.recommend_banner, null);
		bannerPager = (CustomViewPager) bannerView.findViewById(R.id.vpPagerBanner);
		
		bannerTitle = (TextView)bannerView.findViewById(R.id.txtBannerTitle);

		ViewGroup.LayoutParams params = bannerPager.getLayoutParams();
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		// Banner height is two sevenths of the screen height, rounded down: 1920 px gives 3840 / 7
		// = 548 px.
		params.height = metrics.heightPixels * 2 / 7;

		bannerPager.setLayoutParams(params);

		pageIndicator = (CirclePageIndicator) bannerView
				.findViewById(R.id.pagerIndicator);
		
		// Registered on the indicator rather than on the pager; it keeps the title under the
		// banner in step with the shown page.
		PageChangeListener pageListener = new PageChangeListener();
		pageIndicator.setOnPageChangeListener(pageListener);
		
		listView = (XListView) mainView.findViewById(R.id.list);
		listView.setXListViewListener(this);
		
		// Each new view fetches recommendations again, while splashes are fetched once per
		// fragment instance in onCreate.
		loadRecommends();

		return mainView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.loadSplashes();
	}

	/**
	 * From Honeycomb on, plain execute() runs tasks one at a time, so the thread pool lets this
	 * fetch run alongside the recommendations fetch and the image downloads.
	 */
	@SuppressLint("NewApi")
	public void loadSplashes() {
		SplashResponseHandler responseHandler = new SplashResponseHandler(this,  this.getActivity());

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			responseHandler.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new String[] { "http://api.video.example:8080/v4/splashes" });
		} else {
			responseHandler.execute(new String[] { "http://api.video.example:8080/v4/splashes" });
		}
	}
	
	/**
	 * Starts one background download per call; ImageDownloadTask skips URLs whose file already
	 * exists.
	 */
	@SuppressLint("NewApi")
	public void downloadSplash(String imageUrl) {
		AsyncTask<String,Void,String> downloadTask = new ImageDownloadTask(this);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageUrl);
		}
		else{
			downloadTask.execute(imageUrl);
		}
		
	}
	
	/**
	 * Maps a URL to files-dir/splash/<MD5 hex of the URL>, creating the directory when absent, so
	 * the same URL always yields the same path. Returns null when the hash is null.
	 */
	final String getSplashPath(String url)
	{
		String path = null;
		
		String md5 = Md5Hasher.md5Hex(url);
		if(md5 != null){
			String dir = getActivity().getFilesDir().getPath() + "/splash";
			File f = new File(dir);
		    if (!f.exists()) {
		      f.mkdirs();
		    }
		    
		    path = dir + '/' + md5;
		}

		return path;
	}

	/**
	 * Called from onCreateView, onRefresh and the retry listener; each call starts a new request
	 * whose handler replaces the list adapter on success.
	 */
	@SuppressLint("NewApi")
	final void loadRecommends() {

		RecommendResponseHandler responseHandler = new RecommendResponseHandler(this, this.getActivity(),
				R.string.msg_loading);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			responseHandler.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new String[] { "http://api.video.example:8080/v4/recommends" });
		} else {
			responseHandler.execute(new String[] { "http://api.video.example:8080/v4/recommends" });
		}

	}

	@Override
	public void onStart() {
		super.onStart();

		// A fresh executor on each start, since onStop shuts the previous one down and a shut-down
		// executor accepts no new tasks.
		scheduler = Executors.newSingleThreadScheduledExecutor();
		// With a fixed delay, the first run waits scrollInterval seconds and each later run starts
		// that long after the previous one ends.
		scheduler.scheduleWithFixedDelay(new AutoScrollTask(this),
				scrollInterval, scrollInterval, TimeUnit.SECONDS);
	}

	@Override
	public void onStop() {
		// Stops further auto-scroll runs; a message already posted to the handler may still be
		// handled.
		scheduler.shutdown();
		super.onStop();
	}

	/**
	 * Shows the banners as pager pages followed by one prompt page, or removes the banner header
	 * when the list is null or empty.
	 */
	void showBanners(List<Banner> banners)
	{
		LayoutInflater inflater = getActivity().getLayoutInflater();
		List<View> views = new ArrayList<View>();
		
		if(banners != null && banners.size() > 0){
			
			// Adds the header only while the list holds exactly one header and the banner view has
			// no parent, so a refresh does not add it a second time.
			if(listView.getHeaderViewsCount() == 1 && bannerView.getParent() == null)
				listView.addHeaderView(bannerView);
			
			// Runs one step past the last banner, and that extra step builds the prompt page: with
			// 3 banners, i goes 0 to 3 and 4 pages are made.
			for (int i = 0; i <= banners.size(); i++) {
				View v = inflater.inflate(R.layout.item_recommend_banner, null);
				final ImageView ivBanner = (ImageView) v.findViewById(R.id.imgBannerImage);
				ImageView ivCornerIcon = (ImageView) v.findViewById(R.id.imgBannerCornerIcon);

				if(i == banners.size()){
					ivBanner.setBackgroundResource(R.drawable.banner_prompt);
				}
				else{
					Banner banner = banners.get(i);
					final String bannerUrl = banner.getImage();
					// The title tag becomes the page title through
					// BannerPagerAdapter.getPageTitle; the prompt page has no tag, so its title is
					// empty.
					v.setTag(banner.getTitle());
					
					ivBanner.setOnClickListener(new BannerClickListener(this, banner.getType(), banner));

					// A null or empty image URL clears the image instead of loading one.
					if (bannerUrl != null && bannerUrl.length() > 0)
						ImageLoader.getInstance().display(getActivity(),
								bannerUrl, ivBanner);
					else
						ivBanner.setImageResource(0);
					
					ImageLoader.getInstance().display(getActivity(), banner.getCornerIcon(), ivCornerIcon);
				}

				views.add(v);
			}

			// Counts the prompt page too, so auto-scroll shows it before wrapping back to the
			// first banner.
			bannerCount = views.size();

			BannerPagerAdapter adapter = new BannerPagerAdapter(views);
			bannerPager.setAdapter(adapter);
			pageIndicator.setViewPager(bannerPager);
			pageIndicator.setCurrentItem(0);
			// The first title is set here; later titles come from PageChangeListener as pages
			// change.
			bannerTitle.setText(banners.get(0).getTitle());

		}
		else{
			ViewParent parent = bannerView.getParent();
			// Removes the banner only when more than one header is present and the banner view is
			// attached.
			if(listView.getHeaderViewsCount() > 1 && parent != null)
				listView.removeHeaderView(bannerView);
		}
	}
	
	@Override
	public void onRefresh() {
		loadRecommends();
	}
	
	@Override
	public void onLoadMore() {
		// There is no paging: load-more just ends both indicators.
		listView.stopRefresh();
		listView.stopLoadMore();
	}


	/**
	 * One list row; coverType is compared against ImCoverType ordinals to choose the row layout.
	 */
	class Channel {
		private String id;
		private String name;
		private String icon;
		private int coverType;
		private List<ImVideo> videos;

		/**
		 * getVideos returns this empty list, not null, until setVideos replaces it.
		 */
		public Channel() {
			videos = new ArrayList<ImVideo>();
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public int getCoverType() {
			return coverType;
		}

		public void setCoverType(int coverType) {
			this.coverType = coverType;
		}

		public List<ImVideo> getVideos() {
			return videos;
		}

		public void setVideos(List<ImVideo> videos) {
			this.videos = videos;
		}
	}

	public class Banner{
		private int id;
		private String title;
		private String image;
		/**
		 * Filled only for types other than NORMAL_VIDEO; RecommendResponseHandler leaves it null
		 * for those.
		 */
		private String url;
		private ImBannerType type;
		private String cornerIcon;
		
		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getImage() {
			return image;
		}

		public void setImage(String image) {
			this.image = image;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public ImBannerType getType() {
			return type;
		}

		public void setType(ImBannerType type) {
			this.type = type;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getCornerIcon() {
			return cornerIcon;
		}

		public void setCornerIcon(String cornerIcon) {
			this.cornerIcon = cornerIcon;
		}

	}
	
	/**
	 * Holds the banner pages as fixed views; getCount is the list size, so pager positions map one
	 * to one onto the list.
	 */
	public class BannerPagerAdapter extends PagerAdapter {

		private List<View> views;

		public BannerPagerAdapter(List<View> views) {
			super();
			this.views = views;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The index equals the position here, since positions stay below getCount; with 4
			// views, 5 would map to 1.
			int index = position % views.size();
			container.removeView(views.get(index));
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// 对ViewPager页号求模取出View列表中要显示的项
			int index = position % views.size();

			// A view that already has a parent cannot be added again, so it is detached first if
			// the container still holds it.
			for (int i = 0; i < container.getChildCount(); i++) {
				if (container.getChildAt(i) == views.get(index)) {
					container.removeView(views.get(index));
					break;
				}
			}

			container.addView(views.get(index));

			// The page view itself is the key object, which isViewFromObject compares by identity.
			return views.get(index);
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			View v = views.get(position);
			Object value = v.getTag();
			return value != null ? value.toString() : "";
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	/**
	 * Binds each channel row: up to six cells in two lines of three, laid out as rows or as
	 * columns by cover type.
	 */
	public class ChannelAdapter extends ArrayAdapter<Channel> {
		final RecommendFragment fragment = RecommendFragment.this;

		private List<Channel> channels;
		

		public ChannelAdapter(Context context, int resource,
				int textViewResourceId, List<Channel> objects) {
			super(context, resource, textViewResourceId, objects);

			channels = objects;
		}

		/**
		 * Rows themselves never take clicks; clicks arrive through each cell's ghost view and the
		 * more text.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// ArrayAdapter inflates or reuses the row and sets categoryName to the channel's
			// toString; that text is replaced below by the name.
			View view = super.getView(position, convertView, parent);

			Channel bean = channels.get(position);

			ViewHolder holder;

			// The holder is built once per inflated row and kept in its tag; reused rows read it
			// back.
			if (convertView == null) {
				holder = new ViewHolder();
				holder.covers = new ImageView[6];
				holder.ghosts = new View[6];
				holder.corners = new ImageView[6];
				holder.titles = new TextView[6];
				holder.descriptions = new TextView[6];

				holder.categoryName = (TextView) view.findViewById(R.id.categoryName);
				holder.moreText =(TextView) view.findViewById(R.id.moreContent);
				holder.firstLine = (LinearLayout) view
						.findViewById(R.id.firstLine);
				holder.secondLine = (LinearLayout) view
						.findViewById(R.id.secondLine);

				// Child i of the first line fills slot i and child i of the second fills slot i +
				// 3, so each line can hold at most three cells.
				for (int i = 0; i < holder.firstLine.getChildCount(); i++) {
					LinearLayout ll1 = (LinearLayout) holder.firstLine
							.getChildAt(i);
					LinearLayout ll2 = (LinearLayout) holder.secondLine
							.getChildAt(i);

					holder.covers[i] = (ImageView) ((RelativeLayout) ll1
							.getChildAt(0)).findViewById(R.id.imgCover);
					holder.covers[i + 3] = (ImageView) ((RelativeLayout) ll2
							.getChildAt(0)).findViewById(R.id.imgCover);
					
					holder.ghosts[i] = ((RelativeLayout) ll1
							.getChildAt(0)).findViewById(R.id.viewGhost);
					holder.ghosts[i + 3] = ((RelativeLayout) ll2
							.getChildAt(0)).findViewById(R.id.viewGhost);
					
					holder.corners[i] = (ImageView) ((RelativeLayout) ll1
							.getChildAt(0)).findViewById(R.id.imgCorner);
					holder.corners[i + 3] = (ImageView) ((RelativeLayout) ll2
							.getChildAt(0)).findViewById(R.id.imgCorner);

					holder.titles[i] = (TextView) ll1
							.findViewById(R.id.lblTitle);
					holder.titles[i + 3] = (TextView) ll2
							.findViewById(R.id.lblTitle);
					holder.descriptions[i] = (TextView) ll1
							.findViewById(R.id.lblDescription);
					holder.descriptions[i + 3] = (TextView) ll2
							.findViewById(R.id.lblDescription);

				}

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// LANDSCAPE turns the two lines into side-by-side columns; any other cover type stacks
			// them as two rows of three.
			if (bean.getCoverType() == ImCoverType.LANDSCAPE.ordinal()) {
				((LinearLayout) holder.firstLine.getParent())
						.setOrientation(LinearLayout.HORIZONTAL);
				holder.firstLine.setOrientation(LinearLayout.VERTICAL);
				holder.secondLine.setOrientation(LinearLayout.VERTICAL);
			} else {
				((LinearLayout) holder.firstLine.getParent())
						.setOrientation(LinearLayout.VERTICAL);
				holder.firstLine.setOrientation(LinearLayout.HORIZONTAL);
				holder.secondLine.setOrientation(LinearLayout.HORIZONTAL);
			}

			// 重置封面大小
			ViewGroup.LayoutParams layoutParams = holder.covers[0]
					.getLayoutParams();
			
			// Every cell gets a listener here; empty cells lose it again in the loop after the
			// fill loop.
			for(int i=0; i<holder.ghosts.length; i++){
				holder.ghosts[i].setOnClickListener(new RecommendVideoClickListener(this));
			}
			
			holder.moreText.setOnClickListener(new CategoryClickListener(this, bean));
			holder.categoryName.setText(bean.getName());

			// 重新配置封面图片和文本内容
			List<ImVideo> items = bean.getVideos();
			// Fills at most six cells, even when a channel has more videos.
			for (int i = 0; i < items.size() && i < holder.covers.length; i++) {

				// Cover height comes from screen width with integer division first: at 1080 px,
				// landscape gives 540 × ratio and portrait 360 × ratio, truncated.
				if (bean.getCoverType() == ImCoverType.LANDSCAPE.ordinal()) {
					layoutParams.height = (int) (displayMetrics.widthPixels / 2 * ImCoverType.LANDSCAPE
							.getRatio());
				} else {
					layoutParams.height = (int) (displayMetrics.widthPixels / 3 * ImCoverType.PORTRAIT
							.getRatio());
				}

				ImageLoader.getInstance().display(getActivity(), items.get(i).getCover(),
						holder.covers[i], R.drawable.ic_stub);
				ImageLoader.getInstance().display(getActivity(),items.get(i).getCornerIcon(),
						holder.corners[i]);
				// Both cover and ghost carry the video id as their tag; empty cells get null
				// instead.
				holder.covers[i].setTag(items.get(i).getId());
				holder.ghosts[i].setTag(items.get(i).getId());
				// One LayoutParams object, taken from the first cover, is shared by every filled
				// cover and ghost, so all get the same height.
				holder.covers[i].setLayoutParams(layoutParams);
				holder.ghosts[i].setLayoutParams(layoutParams);
				holder.titles[i].setText(items.get(i).getName());
				holder.descriptions[i].setText(items.get(i).getDescription());
			}
			// 其余格子恢复为空格子，如同新建的行：无封面、标题和id，点击无效
			for (int i = items.size(); i < holder.covers.length; i++) {
				// no address: cancels a cover still loading into the cell (and clears it), then the stub
				ImageLoader.getInstance().display(getActivity(), null, holder.covers[i], R.drawable.ic_stub);
				holder.covers[i].setImageResource(R.drawable.ic_stub);
				ImageLoader.getInstance().display(getActivity(), null, holder.corners[i]);
				holder.covers[i].setTag(null);
				holder.ghosts[i].setTag(null);
				holder.ghosts[i].setOnClickListener(null);
				holder.titles[i].setText("");
				holder.descriptions[i].setText("");
			}

			return view;
		}

		private class ViewHolder {
			TextView categoryName;
			TextView moreText;
			LinearLayout firstLine;
			LinearLayout secondLine;
			ImageView[] covers;
			View[] ghosts;
			ImageView[] corners;
			TextView[] titles;
			TextView[] descriptions;
		}
	}

	/**
	 * Holds the fragment weakly, so a queued message does not keep it reachable; once it is
	 * collected, messages are ignored.
	 */
	static class BannerHandler extends Handler {
		WeakReference<RecommendFragment> fragmentRef;

		BannerHandler(RecommendFragment fragment) {
			fragmentRef = new WeakReference<RecommendFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			RecommendFragment fragment = fragmentRef.get();
			if (fragment != null) {
				// Steps to the next page and wraps: with 4 pages, page 3 gives (3 + 1) % 4 = 0.
				int curItem = (fragment.bannerPager.getCurrentItem() + 1)
						% fragment.bannerCount;
				fragment.bannerPager.setCurrentItem(curItem);
			}
		}
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// The title comes from the page view's tag, so it is empty for the prompt page.
			bannerTitle.setText(bannerPager.getAdapter().getPageTitle(position));
		}
	}
}

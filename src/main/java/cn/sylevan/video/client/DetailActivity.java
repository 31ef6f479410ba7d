package cn.sylevan.video.client;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.sylevan.lua.LuaManager;
import cn.sylevan.lua.LuaResult;
import cn.sylevan.lua.VideoOption;
import cn.sylevan.lua.VideoSegment;
import cn.sylevan.player.media.MVideoView;
import cn.sylevan.player.proxy.StreamInfo;
import cn.sylevan.video.client.db.DownloadDao;
import cn.sylevan.video.client.domain.DownloadVideo;
import cn.sylevan.video.client.domain.ImFavoriteItem;
import cn.sylevan.video.client.domain.ImHistoryItem;
import cn.sylevan.video.client.domain.ImSource;
import cn.sylevan.video.client.domain.enums.ImPlayMode;
import cn.sylevan.video.client.domain.ImVideo;
import cn.sylevan.video.client.util.ContentStore;
import cn.sylevan.video.client.util.DensityUtils;
import cn.sylevan.video.client.util.ImageLoader;
import cn.sylevan.video.client.util.NetFailView;
import cn.sylevan.video.client.util.OrientationUtil;
import cn.sylevan.video.client.util.TimeFormatter;
import cn.sylevan.video.client.widget.ImoveTitleBar;
import cn.sylevan.video.client.widget.LoadingDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen of one video ("videoId" extra): header, sources, tabs (episodes, summary, similar
 * videos, comments) and an embedded player. The listeners and loaders beside this class do the
 * work; this class creates and registers them and holds the state they share.
 */
public class DetailActivity extends Activity {

	/**
	 * Step of the forward and back buttons; player positions are in seconds.
	 */
	static final int SEEK_STEP = 10;

	/**
	 * The base of every request on this screen: info, similar, comments and series.
	 */
	private static final String API_BASE = "http://video-v4.player.example:8080/v4/videos/";

	/**
	 * Stays -1 when the intent has no "videoId" extra.
	 */
	int videoId = -1;
	/**
	 * -1 until a source is known: from the history, or the first source of the detail.
	 */
	int sourceId = -1;
	/**
	 * Number of the episode to start from; it follows the episode that plays.
	 */
	int startEpisode = 1;
	/**
	 * Id of the episode marked current. While it is -1 or not in the page, findEpisodeInList falls
	 * back to startEpisode.
	 */
	int currentEpisodeId = -1;
	/**
	 * Number of the episode whose download was asked for.
	 */
	int downloadEpisode;
	VideoDetail detail;
	ImHistoryItem history;
	boolean seriesMode;
	boolean fullscreen;
	boolean seeking;
	/**
	 * Set by startDownloadTask and cleared by startDownload, so one resolve opens at most one
	 * download screen.
	 */
	boolean downloadRequested;
	/**
	 * Set by updateHeader for the spinner's next selection report.
	 */
	boolean ignoreNextSourceSelect;
	/**
	 * Set first in onDestroy; the handler and tasks check it so that callbacks arriving later
	 * leave the views alone.
	 */
	boolean isDestroyed;
	/**
	 * Seconds, like totalTime; saveHistory stores both.
	 */
	int currentPosition;
	int totalTime;
	/**
	 * The last resolved page, kept so a quality change or a replay does not resolve it again.
	 */
	LuaResult resolvedResult;
	/**
	 * The page URL that resolvedResult belongs to; both are set together.
	 */
	String resolvedUrl;

	Handler handler;
	NetFailView placeholder;
	SourceSelectListener sourceSelectListener;
	EpisodeAdapter episodeAdapter;
	SummaryPanel summaryItems;
	RecommendPanel recommendAdapter;
	CommentAdapter commentAdapter;
	private TabPanel tabPanel;
	private BroadcastReceiver networkReceiver;
	/**
	 * Stays true until the first onResume, which follows onCreate and has nothing to resume.
	 */
	private boolean firstResume = true;

	private ImoveTitleBar titleBar;
	LinearLayout shareContainer;
	private View playerLayout;
	MVideoView videoView;
	ProgressBar bufferIndicator;
	TextView bufferPercentView;
	View controllerHolder;
	private ImageButton backButton;
	private TextView playerTitleView;
	View controlBar;
	ImageButton playPauseButton;
	ImageButton prevButton;
	ImageButton nextButton;
	SeekBar positionBar;
	TextView seekTimeView;
	TextView durationView;
	TextView qualityButton;
	ListView qualityPanel;
	View overlayView;
	ImageView backdropView;
	ViewGroup contentArea;
	ListView tabList;
	ImageView posterView;
	TextView titleView;
	TextView subtitleLabel;
	TextView subtitleView;
	TextView ratingView;
	TextView tagsLabel;
	TextView tagsView;
	Spinner sourceSpinner;
	private ImageButton favoriteButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_detail);
		// Portrait until a video plays; DetailOrientationUnlockRunnable then lets the screen rotate.
		OrientationUtil.setOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		videoId = getIntent().getIntExtra("videoId", -1);
		// The history decides where playback starts: its episode and source.
		history = ContentStore.findHistoryByVideoId(this, videoId);
		if (history != null) {
			// The history's episode number becomes the start episode.
			startEpisode = history.getPlayingItemIndex();
			sourceId = history.getSourceId();
		}

		handler = new DetailHandler(this);
		placeholder = new NetFailView(this);

		titleBar = (ImoveTitleBar) findViewById(R.id.titleBar);
		titleBar.setTitle(R.string.detail_title);
		titleBar.setLeftButtonMode(ImoveTitleBar.MODE_BACK);
		titleBar.addAction(new ImoveTitleBar.TitleBarAction(android.R.drawable.ic_menu_myplaces, new HomeClickListener(this)));

		shareContainer = (LinearLayout) findViewById(R.id.layoutDetail);
		playerLayout = findViewById(R.id.layoutPlayer);
		videoView = (MVideoView) findViewById(R.id.videoView);
		bufferIndicator = (ProgressBar) findViewById(R.id.proVideoBuffer);
		bufferPercentView = (TextView) findViewById(R.id.lblVideoBuffer);
		controllerHolder = findViewById(R.id.layoutControllerHolder);
		backButton = (ImageButton) findViewById(R.id.btnBack);
		playerTitleView = (TextView) findViewById(R.id.lblTitle);
		controlBar = findViewById(R.id.controlBar);
		playPauseButton = (ImageButton) findViewById(R.id.btnPlayPause);
		prevButton = (ImageButton) findViewById(R.id.btnPrev);
		nextButton = (ImageButton) findViewById(R.id.btnNext);
		positionBar = (SeekBar) findViewById(R.id.barVideoPosition);
		seekTimeView = (TextView) findViewById(R.id.lblVideoTime);
		durationView = (TextView) findViewById(R.id.lblDuration);
		qualityButton = (TextView) findViewById(R.id.btnQuality);
		qualityPanel = (ListView) findViewById(R.id.lvQuality);
		overlayView = findViewById(R.id.layoutPlayerOverlay);
		backdropView = (ImageView) findViewById(R.id.imgBackdrop);
		contentArea = (ViewGroup) findViewById(R.id.layoutContent);
		tabList = (ListView) findViewById(R.id.lvDetail);

		// The header scrolls with the tab content; the loaders find the tabs through the list.
		View header = View.inflate(this, R.layout.view_detail_header, null);
		// false keeps the header row from being selected.
		tabList.addHeaderView(header, null, false);
		posterView = (ImageView) header.findViewById(R.id.imgPoster);
		titleView = (TextView) header.findViewById(R.id.lblVideoName);
		subtitleLabel = (TextView) header.findViewById(R.id.lblSubtitleLabel);
		subtitleView = (TextView) header.findViewById(R.id.lblSubtitle);
		ratingView = (TextView) header.findViewById(R.id.lblRating);
		tagsLabel = (TextView) header.findViewById(R.id.lblTagsLabel);
		tagsView = (TextView) header.findViewById(R.id.lblTags);
		sourceSpinner = (Spinner) header.findViewById(R.id.spSource);
		favoriteButton = (ImageButton) header.findViewById(R.id.btnFavorite);
		tabPanel = new TabPanel(this, (RadioGroup) header.findViewById(R.id.rgSubHeaderBase));

		sourceSelectListener = new SourceSelectListener(this);
		recommendAdapter = new RecommendPanel();
		commentAdapter = new CommentAdapter();

		videoView.setOnPreparedListener(new PreparedListener(this));
		videoView.setOnCompletionListener(new CompletionListener(this));
		videoView.setOnErrorListener(new DetailErrorListener(this));
		videoView.setOnPlayingBufferCacheListener(new BufferCacheListener(this));
		videoView.setOnPlayProgressListener(new DetailProgressListener(this));
		videoView.setOnTouchListener(new ControlsTouchListener(this));
		positionBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
		playPauseButton.setOnClickListener(new DetailPlayPauseClickListener(this));
		findViewById(R.id.btnFastForward).setOnClickListener(new SeekForwardListener(this));
		findViewById(R.id.btnFastRewind).setOnClickListener(new SeekBackwardListener(this));
		findViewById(R.id.btnFullscreen).setOnClickListener(new FullscreenToggleListener(this));
		findViewById(R.id.btnClose).setOnClickListener(new DetailCloseClickListener(this));
		findViewById(R.id.btnCast).setOnClickListener(new CastClickListener(this));
		findViewById(R.id.btnController).setOnClickListener(new ControllerClickListener(this));
		findViewById(R.id.btnPlay).setOnClickListener(new PlayClickListener(this));
		backButton.setOnClickListener(new DetailBackClickListener(this));
		qualityButton.setOnClickListener(new DetailQualityToggleListener(this));
		// The hit rect is only known once the bar is laid out.
		qualityButton.post(new TouchAreaExpander(this));
		qualityPanel.setOnItemClickListener(new QualityItemClickListener(this));
		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playNeighbour(-1);
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playNeighbour(1);
			}
		});
		favoriteButton.setOnClickListener(new FavoriteClickListener(this));
		header.findViewById(R.id.btnShare).setOnClickListener(new ShareClickListener(this));
		header.findViewById(R.id.btnDownload).setOnClickListener(new DetailDownloadClickListener(this));

		networkReceiver = new NetworkChangeReceiver(this);
		// Unregistered in onDestroy.
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		reloadDetail();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!firstResume)
			videoView.resumeFromBackground();
		firstResume = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The player pauses every time the screen leaves the foreground, and onResume resumes it.
		videoView.pauseToBackground();
	}

	@Override
	protected void onDestroy() {
		isDestroyed = true;
		// A null token removes every pending message and runnable, including a delayed orientation
		// unlock.
		handler.removeCallbacksAndMessages(null);
		videoView.close();
		if (networkReceiver != null) {
			unregisterReceiver(networkReceiver);
			networkReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// In fullscreen, Back only leaves fullscreen and does not close the screen.
		if (fullscreen)
			exitFullscreen();
		else
			super.onBackPressed();
	}

	/**
	 * Turning the phone while a video plays enters or leaves fullscreen.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The fullscreen flag keeps repeated reports of the same orientation from entering or
		// leaving twice.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && !fullscreen)
			enterFullscreen();
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && fullscreen)
			exitFullscreen();
	}

	/**
	 * Fetches the detail with the first 50 episodes; EpisodeAdapter's page buttons use the same
	 * page size.
	 */
	final void reloadDetail() {
		new DetailLoader(this, this, R.string.msg_loading).execute(new String[] {
			API_BASE + "info?id=" + videoId + "&series-page-size=50"
		});
	}

	/**
	 * Called by DetailLoader once the detail is parsed, before it fills the header and sets up the
	 * source spinner.
	 */
	final void updateHeader() {
		titleBar.setTitle(detail.getName());
		playerTitleView.setText(detail.getName());
		// The spinner reports the selection DetailLoader makes in code once it is laid out; that
		// report must not reload the episodes.
		ignoreNextSourceSelect = true;
		boolean favorite = false;
		for (ImFavoriteItem item : ContentStore.loadFavorites(this)) {
			if (item.getVideoId() == videoId) {
				favorite = true;
				break;
			}
		}
		favoriteButton.setImageResource(favorite ? R.drawable.ic_fav2 : R.drawable.ic_fav);
	}

	/**
	 * Builds the summary and starts the similar-video and comment requests; their tabs show a
	 * placeholder until the answers come.
	 */
	final void loadTabData(int id, boolean series) {
		// SummaryPanel reads detail, so detail must already be set.
		summaryItems = new SummaryPanel(series);
		new RecommendLoader(this, this).execute(new String[] {
			API_BASE + "similar?id=" + id
		});
		new CommentLoader(this, this).execute(new String[] {
			API_BASE + "comments?id=" + id
		});
	}

	final void setupTabs() {
		tabPanel.setup(seriesMode);
	}

	/**
	 * Reloads the history of the shown video; saveHistory keeps it from then on.
	 */
	final void updateHistory(int id) {
		// Null when this video has no history yet.
		history = ContentStore.findHistoryByVideoId(this, id);
	}

	/**
	 * Saves the playing episode and position, as the newest history item; an older item of the
	 * same video is replaced.
	 */
	final void saveHistory() {
		// There is nothing to save before the detail has loaded.
		if (detail == null)
			return;
		if (history == null) {
			history = new ImHistoryItem();
			history.setVideoId(videoId);
		}
		history.setTitle(detail.getName());
		history.setImagePath(detail.getImageUrl());
		history.setLastPlayedTime(System.currentTimeMillis());
		history.setTotalTime(totalTime);
		history.setHistoryTime(currentPosition);
		history.setSourceId(sourceId);
		history.setIconUrl(sourceIcon(sourceId));
		// startEpisode is an episode number, stored as the playing item index.
		history.setPlayingItemIndex(startEpisode);
		EpisodeInfo current = findEpisodeInList(this, detail.getEpisodes());
		if (current != null)
			history.setPageUrl(current.getUrl());
		// The quality button is empty until a page is resolved (a downloaded copy plays without).
		String quality = qualityButton.getText().toString();
		if (quality.length() > 0)
			history.setVideoQuality(LuaManager.getQualityByName(quality));

		List<ImHistoryItem> items = ContentStore.loadHistory(this);
		// The loop must break right after remove; iterating on would throw
		// ConcurrentModificationException.
		for (ImHistoryItem item : items) {
			if (item.getVideoId() == history.getVideoId()) {
				items.remove(item);
				break;
			}
		}
		// Added at the end, so the newest item is last.
		items.add(history);
		ContentStore.saveHistory(this, items);
	}

	/**
	 * Empty when the id is not among the detail's sources, e.g. -1.
	 */
	private String sourceIcon(int id) {
		for (ImSource source : detail.getSources()) {
			if (source.getId() == id)
				return source.getIcon();
		}
		return "";
	}

	final boolean hasSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The episode at index in the detail's list, whose page URL is played or downloaded.
	 */
	final EpisodeInfo episodeAt(int index) {
		return detail.getEpisodes().get(index);
	}

	/**
	 * Makes the episode found by findEpisodeInList the current one, and its number the start
	 * episode, before it plays.
	 */
	final void markCurrentEpisode() {
		if (detail == null)
			return;
		EpisodeInfo current = findEpisodeInList(this, detail.getEpisodes());
		if (current != null) {
			currentEpisodeId = current.getId();
			startEpisode = current.getEpisodeNumber();
		}
		if (episodeAdapter != null)
			episodeAdapter.listAdapter.notifyDataSetChanged();
	}

	/**
	 * Plays the episode step places after (or before) the current one in the loaded page; false
	 * when there is none.
	 */
	final boolean playNeighbour(int step) {
		if (detail == null)
			return false;
		List<EpisodeInfo> episodes = detail.getEpisodes();
		// indexOf(null) is -1, so with no current episode step 1 plays the first episode and step
		// -1 plays none.
		int index = episodes.indexOf(findEpisodeInList(this, episodes)) + step;
		if (index < 0 || index >= episodes.size())
			return false;
		EpisodeInfo neighbour = episodes.get(index);
		// The player is reset before the next episode is chosen, so its position does not carry
		// over.
		resetPlayer();
		currentEpisodeId = neighbour.getId();
		// The order is: downloaded copy, then the browser for HTML sources, then a resolve.
		if (!tryPlayLocal(this, neighbour.getUrl()) && !tryOpenBrowser(this, neighbour.getUrl()))
			new UrlProbeTask(this).execute(new String[] {
				neighbour.getUrl()
			});
		return true;
	}

	/**
	 * Plays the segment of the chosen quality: m3u8 first, then mp4, then flv. A segment that
	 * needs headers goes through the local proxy.
	 */
	final void playResolved(LuaResult result, int quality) {
		String fileType = "m3u8";
		List<VideoSegment> segments = result.getSegments(fileType, quality);
		if (segments.isEmpty()) {
			fileType = "mp4";
			segments = result.getSegments(fileType, quality);
		}
		if (segments.isEmpty()) {
			fileType = "flv";
			segments = result.getSegments(fileType, quality);
		}
		if (segments.isEmpty()) {
			Toast.makeText(this, R.string.player_cannot_play, Toast.LENGTH_SHORT).show();
			return;
		}
		// Only the first segment of the chosen type is played.
		String streamUrl = segments.get(0).getUrl();
		Map<String, String> headers = segments.get(0).getHeaders();
		// The player only gets a URL, so the page URL, stream URL and headers travel to the local
		// proxy as URI-encoded JSON.
		if (headers != null && !headers.isEmpty()) {
			StreamInfo streamInfo = new StreamInfo();
			streamInfo.setPageUrl(resolvedUrl);
			streamInfo.setStreamUrl(streamUrl);
			streamInfo.setHeaders(headers);
			streamUrl = "http://127.0.0.1:10195/media/proxy?json=" + Uri.encode(streamInfo.toJson());
		}
		startVideo(streamUrl);
	}

	private void startVideo(String path) {
		overlayView.setVisibility(View.GONE);
		playPauseButton.setImageResource(R.drawable.btn_pause_normal);
		// Starts at resumePosition, in seconds.
		videoView.start(path, resumePosition());
		// Rotation is unlocked 1 s after the start.
		handler.postDelayed(new DetailOrientationUnlockRunnable(this), 1000L);
	}

	/**
	 * The history position when the history is of this episode; an episode within 5 s of its
	 * end starts over.
	 */
	private int resumePosition() {
		// Only the history's own episode resumes; any other episode starts at 0.
		if (history == null || history.getPlayingItemIndex() != startEpisode)
			return 0;
		// abs makes the order of the two times irrelevant, e.g. total 1800 and history 1797 gives
		// remain 3, so playback starts at 0.
		int remain = Math.abs(history.getTotalTime() - history.getHistoryTime());
		return remain < 5 ? 0 : history.getHistoryTime();
	}

	/**
	 * Clears the player and position before another episode. Unlike stopPlayback, it leaves the
	 * controls and overlay as they are.
	 */
	final void resetPlayer() {
		videoView.reset();
		currentPosition = 0;
		totalTime = 0;
		positionBar.setProgress(0);
		qualityPanel.setVisibility(View.GONE);
	}

	final void stopPlayback() {
		// What 1 is the control-bar hide; a pending hide is dropped.
		handler.removeMessages(1);
		videoView.reset();
		controllerHolder.setVisibility(View.GONE);
		qualityPanel.setVisibility(View.GONE);
		bufferIndicator.setVisibility(View.GONE);
		bufferPercentView.setVisibility(View.GONE);
		overlayView.setVisibility(View.VISIBLE);
		OrientationUtil.setOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Locks landscape, hides the title bar and content, and lets the player fill the screen.
	 */
	final void enterFullscreen() {
		fullscreen = true;
		OrientationUtil.setOrientation(this, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		titleBar.setVisibility(View.GONE);
		contentArea.setVisibility(View.GONE);
		backButton.setVisibility(View.VISIBLE);
		playerLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
		playerLayout.requestLayout();
	}

	final void exitFullscreen() {
		fullscreen = false;
		OrientationUtil.setOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		titleBar.setVisibility(View.VISIBLE);
		contentArea.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.GONE);
		// The portrait height comes back from resources, since fullscreen overwrote it with
		// MATCH_PARENT.
		playerLayout.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.detail_player_height);
		playerLayout.requestLayout();
		// The portrait lock is released a little later, so the phone can be turned back first.
		handler.postDelayed(new DetailOrientationUnlockRunnable(this), 3000L);
	}

	/**
	 * Opens the download screen with the chosen file; it records the download and starts it. Only
	 * one download starts per request (startDownloadTask).
	 */
	final void startDownload(String url, int source, int quality, String pageUrl, int videoId, String name, String extension, Map<String, String> headers) {
		if (!downloadRequested)
			return;
		// Cleared before the screen opens, so a second call from the same resolve returns at once.
		downloadRequested = false;
		DownloadVideo video = new DownloadVideo();
		video.setVideoId(videoId);
		video.setVideoName(name);
		video.setItemIndex(downloadEpisode);
		video.setVideoSourceId(source);
		video.setVideoSourceIcon(sourceIcon(source));
		video.setVideoQuality(quality);
		video.setPath(url);
		video.setOriginalPath(pageUrl);
		video.setPicUrl(detail.getImageUrl());
		video.setScore(detail.getRating());
		video.setFileExtension(extension);
		video.setHeaders(headers);
		Bundle bundle = new Bundle();
		bundle.putSerializable("downloadVideo", video);
		Intent intent = new Intent(this, DownloadActivity.class);
		intent.putExtra("bundle", bundle);
		startActivity(intent);
	}

	//-----------------------------------------------------------------------
	// Static helpers of the listeners
	//-----------------------------------------------------------------------

	static void showView(DetailActivity activity, View view) {
		view.setVisibility(View.VISIBLE);
		view.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.videocontroller_in));
	}

	static void hideView(DetailActivity activity, View view) {
		view.setVisibility(View.GONE);
		view.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.videocontroller_out));
	}

	/**
	 * Reads the info reply: "video" (id, name, subtitle, rating, cover-image, description,
	 * series-count, resumable, series-named, tags[], sources[], series[]) and "pager.total", the
	 * number of episode pages. A missing key leaves the rest at its default.
	 */
	static VideoDetail parseDetail(DetailActivity activity, JSONObject json) {
		// VideoDetail is an inner class, so it needs an activity to be built.
		VideoDetail detail = activity.new VideoDetail();
		// The first JSONException stops parsing: fields read so far stay and the rest keep their
		// defaults. Episodes and the page count are read last.
		try {
			JSONObject video = json.getJSONObject("video");
			detail.id = video.getInt("id");
			detail.name = video.getString("name");
			detail.subtitle = video.optString("subtitle");
			detail.rating = video.optString("rating", "0");
			detail.coverUrl = video.optString("cover-image");
			detail.description = video.optString("description");
			detail.episodeCount = video.optInt("series-count");
			detail.resumable = video.optBoolean("resumable");
			detail.namedEpisodes = video.optBoolean("series-named");
			JSONArray tags = video.optJSONArray("tags");
			for (int i = 0; tags != null && i < tags.length(); i++) {
				TagItem tag = activity.new TagItem();
				tag.name = tags.getJSONObject(i).getString("name");
				detail.tagList.add(tag);
			}
			JSONArray sources = video.optJSONArray("sources");
			for (int i = 0; sources != null && i < sources.length(); i++) {
				JSONObject sourceJson = sources.getJSONObject(i);
				ImSource source = new ImSource();
				source.setId(sourceJson.getInt("id"));
				source.setName(sourceJson.getString("name"));
				source.setIcon(sourceJson.optString("icon"));
				detail.sources.add(source);
			}
			detail.episodes = parseEpisodes(activity, video.getJSONArray("series"));
			// pageCount stays 0 if "pager" is missing.
			detail.pageCount = json.getJSONObject("pager").getInt("total");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return detail;
	}

	/**
	 * One page of episodes: id, number, title and web-page (the page URL the resolver reads).
	 */
	static List<EpisodeInfo> parseEpisodes(DetailActivity activity, JSONArray series) throws JSONException {
		List<EpisodeInfo> episodes = new ArrayList<EpisodeInfo>();
		// An episode missing id, number or web-page throws, and the whole page fails.
		for (int i = 0; i < series.length(); i++) {
			JSONObject json = series.getJSONObject(i);
			EpisodeInfo episode = activity.new EpisodeInfo();
			episode.id = json.getInt("id");
			episode.number = json.getInt("number");
			episode.title = json.optString("title");
			episode.url = json.getString("web-page");
			episodes.add(episode);
		}
		return episodes;
	}

	/**
	 * The current episode in the list: the one marked current, else the one numbered as the start
	 * episode; null when the list has neither.
	 */
	static EpisodeInfo findEpisodeInList(DetailActivity activity, List<EpisodeInfo> episodes) {
		// A match by id wins over a match by number.
		for (EpisodeInfo episode : episodes) {
			if (episode.getId() == activity.currentEpisodeId)
				return episode;
		}
		for (EpisodeInfo episode : episodes) {
			if (episode.getEpisodeNumber() == activity.startEpisode)
				return episode;
		}
		return null;
	}

	/**
	 * The episode the play button plays, the current one or else the first, made current; null for
	 * an empty list.
	 */
	static EpisodeInfo selectEpisode(DetailActivity activity, List<EpisodeInfo> episodes) {
		EpisodeInfo episode = findEpisodeInList(activity, episodes);
		// An empty list leaves currentEpisodeId unchanged.
		if (episode == null && !episodes.isEmpty())
			episode = episodes.get(0);
		if (episode != null)
			activity.currentEpisodeId = episode.getId();
		return episode;
	}

	/**
	 * Replays the page resolved last at the quality on the quality button, without resolving it
	 * again; false when url is not that page.
	 */
	static boolean tryPlayCached(DetailActivity activity, String url) {
		// url must not be null; a null resolvedUrl never matches it.
		if (activity.resolvedResult == null || !url.equals(activity.resolvedUrl))
			return false;
		activity.markCurrentEpisode();
		activity.playResolved(activity.resolvedResult, LuaManager.getQualityByName(activity.qualityButton.getText().toString()));
		return true;
	}

	/**
	 * Plays the downloaded copy of the page when it is complete and its file is there.
	 */
	static boolean tryPlayLocal(DetailActivity activity, String url) {
		for (DownloadVideo video : new DownloadDao(activity).queryAll()) {
			// A record marked complete whose file is gone is passed over.
			if (video.getVideoId() == activity.videoId && url.equals(video.getOriginalPath())
					&& video.isCompleted() && new File(video.getLocalPath()).exists()) {
				activity.markCurrentEpisode();
				activity.startVideo(video.getLocalPath());
				return true;
			}
		}
		return false;
	}

	/**
	 * Opens the page in the in-app browser when the chosen source is one of the stored sources that
	 * play in their own web page (ImPlayMode.HTML) rather than in the embedded player.
	 */
	static boolean tryOpenBrowser(DetailActivity activity, String url) {
		for (ImSource source : ContentStore.loadSources(activity)) {
			// A sourceId of -1 matches no source.
			if (source.getId() == activity.sourceId && source.getPlayMode() == ImPlayMode.HTML) {
				Intent intent = new Intent(activity, BrowserActivity.class);
				intent.putExtra("url", url);
				activity.startActivity(intent);
				return true;
			}
		}
		return false;
	}

	/**
	 * Resolves the page for download; ResolveTask then offers the qualities and startDownload opens
	 * the download screen.
	 */
	static void startDownloadTask(DetailActivity activity, String url) {
		activity.downloadRequested = true;
		// Defaults to startEpisode when url is not in the loaded page.
		activity.downloadEpisode = activity.startEpisode;
		for (EpisodeInfo episode : activity.detail.getEpisodes()) {
			if (episode.getUrl().equals(url)) {
				activity.downloadEpisode = episode.getEpisodeNumber();
				break;
			}
		}
		new ResolveTask(activity, url).execute(new String[] {
			url
		});
	}

	/**
	 * The placeholder of an empty tab: 1 summary, 2 comments, 3 similar videos.
	 */
	static ListAdapter buildTabAdapter(DetailActivity activity, int type) {
		// Any type other than 1 or 2 gives the similar-video text.
		int textId = type == 1 ? R.string.detail_empty_summary : (type == 2 ? R.string.detail_empty_comment : R.string.detail_empty_similar);
		return new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] {
			activity.getString(textId)
		}) {
			// Placeholder rows cannot be clicked.
			@Override
			public boolean isEnabled(int position) {
				return false;
			}
		};
	}

	/**
	 * Static class with a weak reference, so queued delayed messages do not keep a finished
	 * activity alive. What 1 means: hide the control bar. What 6 means: playback completed.
	 */
	static class DetailHandler extends Handler {
		WeakReference<DetailActivity> activityRef;

		DetailHandler(DetailActivity activity) {
			activityRef = new WeakReference<DetailActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			DetailActivity activity = activityRef.get();
			// The reference is empty once the activity is collected; isDestroyed covers the time
			// after onDestroy.
			if (activity == null || activity.isDestroyed)
				return;

			switch (msg.what) {
				case 1: // Hide the control bar
					// Only a shown bar is hidden, so the out animation never plays on a hidden
					// bar.
					if (activity.controlBar.isShown()) {
						activity.qualityPanel.setVisibility(View.GONE);
						hideView(activity, activity.controlBar);
					}
					break;
				case 6: // Completed: the next episode, or stop
					// Falls back to stopping when there is no next episode in the loaded page.
					if (!activity.playNeighbour(1))
						activity.stopPlayback();
					break;
			}
		}
	}

	//-----------------------------------------------------------------------
	// Model
	//-----------------------------------------------------------------------

	/**
	 * What the share popup sends: title, description, video id and image.
	 */
	public interface ShareInfoProvider {
		String getTitle();

		String getDescription();

		int getVideoId();

		String getImageUrl();
	}

	/**
	 * The video as the info request gives it, with the loaded page of episodes of the chosen
	 * source.
	 */
	class VideoDetail implements ShareInfoProvider {
		private int id;
		private String name = "";
		private String subtitle = "";
		private String rating = "0";
		String coverUrl = "";
		private String description = "";
		private int episodeCount;
		/**
		 * Set for titles whose newest episode comes first; playback then starts at the first
		 * episode of page 0 unless the history says otherwise.
		 */
		boolean resumable;
		/**
		 * Episodes carry titles of their own (shows), rather than being numbered (series).
		 */
		boolean namedEpisodes;
		final List<TagItem> tagList = new ArrayList<TagItem>();
		private final List<ImSource> sources = new ArrayList<ImSource>();
		private List<EpisodeInfo> episodes = new ArrayList<EpisodeInfo>();
		int pageCount;

		int getId() {
			return id;
		}

		String getName() {
			return name;
		}

		String getSubtitle() {
			return subtitle;
		}

		String getRating() {
			return rating;
		}

		List<TagItem> getTagList() {
			return tagList;
		}

		List<ImSource> getSources() {
			return sources;
		}

		List<EpisodeInfo> getEpisodes() {
			return episodes;
		}

		void setEpisodes(List<EpisodeInfo> episodes) {
			this.episodes = episodes;
		}

		int getEpisodeCount() {
			return episodeCount;
		}

		/**
		 * More than one episode makes a series: episode tab, numbered downloads, series cast.
		 */
		boolean isSeries() {
			// 0 or 1 episodes make a single video.
			return episodeCount > 1;
		}

		/**
		 * Index of the current episode (findEpisodeInList) in the loaded page, 0 if it is not
		 * there.
		 */
		int getEpisodeIndex() {
			// max turns the -1 of a missing episode into 0.
			return Math.max(0, episodes.indexOf(findEpisodeInList(DetailActivity.this, episodes)));
		}

		@Override
		public String getTitle() {
			return name;
		}

		@Override
		public String getDescription() {
			return description;
		}

		@Override
		public int getVideoId() {
			return id;
		}

		@Override
		public String getImageUrl() {
			return coverUrl;
		}
	}

	class TagItem {
		private String name;

		String getName() {
			return name;
		}
	}

	class EpisodeInfo {
		private int id;
		private int number;
		private String title;
		private String url;

		int getId() {
			return id;
		}

		int getEpisodeNumber() {
			return number;
		}

		String getTitle() {
			return title;
		}

		/**
		 * The episode's page URL, which LuaManager resolves into streams.
		 */
		String getUrl() {
			return url;
		}
	}

	class CommentItem {
		private String id;
		private String user;
		private String title;
		private String content;
		private String date;

		void setId(String id) {
			this.id = id;
		}

		void setUser(String user) {
			this.user = user;
		}

		void setTitle(String title) {
			this.title = title;
		}

		void setContent(String content) {
			this.content = content;
		}

		void setDate(String date) {
			this.date = date;
		}
	}

	//-----------------------------------------------------------------------
	// Adapters and panels
	//-----------------------------------------------------------------------

	/**
	 * Source spinner rows show the source's name.
	 */
	class SourceAdapter extends ArrayAdapter<ImSource> {
		private final int textId;

		SourceAdapter(DetailActivity activity, int layout, int textId, List<ImSource> sources) {
			super(activity, layout, textId, sources);
			this.textId = textId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return bind(super.getView(position, convertView, parent), position);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return bind(super.getDropDownView(position, convertView, parent), position);
		}

		private View bind(View view, int position) {
			((TextView) view.findViewById(textId)).setText(getItem(position).getName());
			return view;
		}
	}

	/**
	 * The episode tab: one row holding the page buttons (50 episodes a page) and the grid of the
	 * loaded page. A page button or a source change loads that page (SeriesResponseCallback).
	 */
	class EpisodeAdapter extends BaseAdapter {
		final DetailActivity activity;
		List<EpisodeInfo> episodes;
		int pageCount;
		final ArrayAdapter<EpisodeInfo> listAdapter;
		private int page;
		private final View panel;
		private final RadioGroup pageGroup;
		private final GridView grid;
		private final EpisodePageCheckedListener pageListener;

		EpisodeAdapter(DetailActivity activity) {
			this.activity = activity;
			episodes = activity.detail.getEpisodes();
			pageCount = activity.detail.pageCount;
			pageListener = new EpisodePageCheckedListener(this);
			// A copy of the list, so later changes to episodes do not show until the adapter is
			// refilled.
			listAdapter = new ArrayAdapter<EpisodeInfo>(activity, android.R.layout.simple_list_item_1, new ArrayList<EpisodeInfo>(episodes)) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					TextView cell = (TextView) super.getView(position, convertView, parent);
					EpisodeInfo episode = getItem(position);
					cell.setGravity(Gravity.CENTER);
					cell.setText(detail.namedEpisodes ? episode.getTitle() : String.valueOf(episode.getEpisodeNumber()));
					// The current episode is highlighted
					cell.setTextColor(getResources().getColor(episode.getId() == currentEpisodeId ? R.color.accent : R.color.text_primary));
					return cell;
				}
			};
			panel = View.inflate(activity, R.layout.view_detail_episodes, null);
			pageGroup = (RadioGroup) panel.findViewById(R.id.rgEpisodePages);
			grid = (GridView) panel.findViewById(R.id.gvEpisodes);
			// One column for titled episodes, five for numbered ones.
			grid.setNumColumns(columns());
			grid.setAdapter(listAdapter);
			grid.setOnItemClickListener(new SeriesItemClickListener(this));
			// The grid sits in a list row, so it is made as high as its rows.
			listAdapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					fitGrid();
				}
			});
			updatePager();
			fitGrid();
		}

		private int columns() {
			return detail.namedEpisodes ? 1 : 5;
		}

		private void fitGrid() {
			// Rounds up, e.g. 12 episodes in 5 columns give 3 rows.
			int rows = (listAdapter.getCount() + columns() - 1) / columns();
			grid.getLayoutParams().height = rows * getResources().getDimensionPixelSize(R.dimen.detail_episode_row);
			grid.requestLayout();
		}

		/**
		 * Records the page before the request returns, so resetPages checks the asked-for page.
		 */
		void loadEpisodes(int videoId, int sourceId, int page, int pageSize) {
			this.page = page;
			new SeriesResponseCallback(this, activity).execute(new String[] {
				API_BASE + "series?id=" + videoId + "&source-id=" + sourceId + "&page=" + page + "&page-size=" + pageSize
			});
		}

		void setPage(int page) {
			this.page = page;
			resetPages();
		}

		/**
		 * Checks the button of the loaded page without loading it again.
		 */
		void resetPages() {
			for (int i = 0; i < pageGroup.getChildCount(); i++) {
				RadioButton button = (RadioButton) pageGroup.getChildAt(i);
				// The listener is removed while checking, so setChecked does not start a page
				// load.
				button.setOnCheckedChangeListener(null);
				button.setChecked(i == page);
				button.setOnCheckedChangeListener(pageListener);
			}
		}

		/**
		 * One button per page ("1-50", "51-100", ...), its tag the page index; one page needs no
		 * buttons.
		 */
		void updatePager() {
			pageGroup.removeAllViews();
			for (int i = 0; i < pageCount; i++) {
				RadioButton button = new RadioButton(activity);
				button.setTag(i);
				// The last page ends at the episode count, e.g. 120 episodes give "101-120" for
				// index 2.
				button.setText((i * 50 + 1) + "-" + Math.min((i + 1) * 50, detail.getEpisodeCount()));
				pageGroup.addView(button);
			}
			// A single page hides the button row.
			pageGroup.setVisibility(pageCount > 1 ? View.VISIBLE : View.GONE);
			resetPages();
		}

		@Override
		public int getCount() {
			// One row holds the whole panel.
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return episodes;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return panel;
		}
	}

	/**
	 * The tab buttons in the list header; TabCheckedListener shows the content of the checked one.
	 */
	class TabPanel {
		final DetailActivity activity;
		private final RadioGroup group;

		TabPanel(DetailActivity activity, RadioGroup group) {
			this.activity = activity;
			this.group = group;
		}

		/**
		 * A series has the episode tab first; every video has summary, similar videos and
		 * comments. The first tab starts checked; DetailLoader shows its content.
		 */
		void setup(boolean series) {
			group.removeAllViews();
			List<Integer> labels = new ArrayList<Integer>();
			if (series)
				labels.add(R.string.detail_tab_series);
			labels.add(R.string.detail_tab_summary);
			labels.add(R.string.detail_tab_similar);
			labels.add(R.string.detail_tab_comment);
			ColorStateList colors = new ColorStateList(new int[][] {
				{ android.R.attr.state_checked }, {}
			}, new int[] {
				getResources().getColor(R.color.accent), getResources().getColor(R.color.text_primary)
			});
			for (int label : labels) {
				RadioButton button = new RadioButton(activity);
				// No radio circle; only the text colour marks the checked tab.
				button.setButtonDrawable((Drawable) null);
				button.setGravity(Gravity.CENTER);
				button.setTextColor(colors);
				button.setText(label);
				// Width 0 with weight 1, so the tabs share the width equally.
				group.addView(button, new RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			}
			// Checked before the listeners are attached, so the first check triggers nothing.
			group.check(group.getChildAt(0).getId());
			TabCheckedListener listener = new TabCheckedListener(this);
			for (int i = 0; i < group.getChildCount(); i++)
				((RadioButton) group.getChildAt(i)).setOnCheckedChangeListener(listener);
		}
	}

	/**
	 * The summary tab: the episode count of a series, and the description folded to 5 lines (a tap
	 * unfolds it).
	 */
	class SummaryPanel extends BaseAdapter {
		private final List<TextView> rows = new ArrayList<TextView>();

		SummaryPanel(boolean series) {
			if (series)
				rows.add(row(String.format(getString(R.string.detail_summary_episodes), detail.getEpisodeCount())));
			if (detail.getDescription().length() > 0) {
				TextView description = row(detail.getDescription());
				description.setMaxLines(5);
				// The tag marks the folded state for FoldToggleClickListener.
				description.setTag("FOLD");
				description.setOnClickListener(new FoldToggleClickListener(this));
				rows.add(description);
			}
		}

		private TextView row(String text) {
			TextView row = new TextView(DetailActivity.this);
			int gap = DensityUtils.dip2px(DetailActivity.this, 8);
			row.setPadding(gap, gap, gap, gap);
			row.setText(text);
			return row;
		}

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return rows.get(position);
		}
	}

	/**
	 * The similar-video tab, highest recommend type first; a tap opens that video's detail.
	 */
	class RecommendPanel extends BaseAdapter {
		final DetailActivity activity = DetailActivity.this;
		private List<ImVideo> videos = new ArrayList<ImVideo>();

		void setItems(List<ImVideo> items) {
			// Sorts the caller's list in place and keeps it rather than a copy.
			Collections.sort(items, new RecommendTypeComparator(this));
			videos = items;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return videos.size();
		}

		@Override
		public Object getItem(int position) {
			return videos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return videos.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused; bind overwrites every field and the tag.
			View row = convertView != null ? convertView : View.inflate(activity, R.layout.item_detail_similar, null);
			new RecommendItem(row).bind(videos.get(position));
			return row;
		}

		/**
		 * One row; RelatedVideoClickListener reads the video id from the row's tag.
		 */
		class RecommendItem {
			final RecommendPanel panel = RecommendPanel.this;
			private final View row;

			RecommendItem(View row) {
				this.row = row;
			}

			void bind(ImVideo video) {
				// RelatedVideoClickListener reads the video id from this tag.
				row.setTag(video.getId());
				ImageLoader.getInstance().display(activity, video.getCover(), (ImageView) row.findViewById(R.id.imgCover), R.drawable.ic_stub);
				((TextView) row.findViewById(R.id.lblTitle)).setText(video.getName());
				((TextView) row.findViewById(R.id.lblRating)).setText(TimeFormatter.formatRating(video.getRating()));
				((TextView) row.findViewById(R.id.lblDescription)).setText(video.getDescription());
				row.setOnClickListener(new RelatedVideoClickListener(this));
			}
		}
	}

	/**
	 * The comment tab: user, date, title and text of each comment.
	 */
	class CommentAdapter extends BaseAdapter {
		private List<CommentItem> comments = new ArrayList<CommentItem>();

		void setItems(List<CommentItem> items) {
			comments = items;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView != null ? convertView : View.inflate(DetailActivity.this, R.layout.item_detail_comment, null);
			CommentItem comment = comments.get(position);
			((TextView) row.findViewById(R.id.lblUser)).setText(comment.user);
			((TextView) row.findViewById(R.id.lblDate)).setText(comment.date);
			((TextView) row.findViewById(R.id.lblTitle)).setText(comment.title);
			((TextView) row.findViewById(R.id.lblContent)).setText(comment.content);
			return row;
		}
	}

	//-----------------------------------------------------------------------
	// Playback tasks
	//-----------------------------------------------------------------------

	/**
	 * Resolves an episode's page URL with LuaManager off the main thread, fills the quality panel
	 * and plays: the quality asked for, else the one on the quality button, else the one set in
	 * Settings, else the first in VideoOptionComparator's order.
	 */
	class UrlProbeTask extends AsyncTask<String, Void, LuaResult> {
		final DetailActivity activity;
		int quality;
		private String pageUrl;
		private LoadingDialog progressDialog;

		UrlProbeTask(DetailActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			activity.markCurrentEpisode();
			progressDialog = LoadingDialog.show(activity, R.string.detail_resolving, true);
			// Cancelling the dialog cancels the task; onCancelled then dismisses the dialog.
			progressDialog.setOnCancelListener(new CancelTaskListener(this));
		}

		@Override
		protected LuaResult doInBackground(String... params) {
			pageUrl = params[0];
			try {
				// Any exception ends up as the "cannot play" toast.
				return LuaManager.getInstance(activity).resolve(pageUrl, 7);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onCancelled() {
			// onCancelled runs instead of onPostExecute, so the dialog is dismissed here as well.
			progressDialog.dismiss();
		}

		@Override
		protected void onPostExecute(LuaResult result) {
			// Dismissed before the destroyed check, so the dialog never outlives the task.
			progressDialog.dismiss();
			if (activity.isDestroyed)
				return;
			if (result == null || result.isEmpty()) {
				Toast.makeText(activity, R.string.player_cannot_play, Toast.LENGTH_SHORT).show();
				return;
			}
			List<VideoOption> options = result.getOptions();
			Collections.sort(options, new VideoOptionComparator(this));
			ArrayList<String> names = new ArrayList<String>();
			// Several formats of one quality give one name; the names keep the sorted order
			// without duplicates.
			for (VideoOption option : options) {
				String name = LuaManager.getQualityNameByQuality(option.getQuality());
				if (!names.contains(name))
					names.add(name);
			}
			if (names.isEmpty()) {
				Toast.makeText(activity, R.string.player_cannot_play, Toast.LENGTH_SHORT).show();
				return;
			}
			// quality is above 0 only when a PlayUrlTask asked for one.
			String name = quality > 0 ? LuaManager.getQualityNameByQuality(quality) : activity.qualityButton.getText().toString();
			// the first pick for this video takes the quality set in Settings (SplashActivity copies it)
			if (name.length() == 0)
				name = LuaManager.getQualityNameByQuality(activity.getSharedPreferences("PREF_CROSS_PROCESS", Context.MODE_MULTI_PROCESS).getInt("prefQuality", 1));
			// A name this page does not offer falls back to the first in the sorted order.
			if (!names.contains(name))
				name = names.get(0);
			activity.qualityButton.setText(name);
			activity.qualityPanel.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names));
			// Kept before playing, so tryPlayCached can replay this page at another quality.
			activity.resolvedUrl = pageUrl;
			activity.resolvedResult = result;
			activity.playResolved(result, LuaManager.getQualityByName(name));
		}
	}

	/**
	 * The play button's and the quality panel's resolve; quality 0 asks for none.
	 */
	class PlayUrlTask extends UrlProbeTask {
		PlayUrlTask(DetailActivity activity, int quality) {
			super(activity);
			// Set after super(); onPostExecute reads it later.
			this.quality = quality;
		}
	}
}

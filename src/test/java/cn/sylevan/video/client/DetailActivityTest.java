/*
 * Drives DetailActivity under Robolectric against the servers StandIns.start() brings up. Each
 * test builds the screen from an Intent carrying a videoId, polls with waitFor until the
 * background loads land, then checks the header, tabs, inline playback, favorites, sharing,
 * downloads and failure handling. setUp clears the LuaManager singleton and the shared native
 * player so no test inherits another's scripts or playing state. Tests that play or download call
 * scriptsUpdated first, in the order the app does at start-up. The later tests pin the
 * episode-paging, source and header rules those flows rest on.
 */
package cn.sylevan.video.client;

import static cn.sylevan.TestHelpers.useCatalog;
import static cn.sylevan.TestHelpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.sylevan.lua.LuaManager;
import cn.sylevan.player.media.NativeVideoPlayer;
import cn.sylevan.video.client.domain.DownloadVideo;
import cn.sylevan.video.client.domain.ImHistoryItem;
import cn.sylevan.video.client.domain.ImVideo;
import cn.sylevan.video.client.domain.enums.ImRecommendType;
import cn.sylevan.video.client.util.ContentStore;
import standin.StandIns;

/** The detail screen's jobs, each from the Intent its callers send, with the stand-in servers up. */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		// Nulls the singleton field by reflection so the next LuaManager.getInstance does not hand
		// back the manager an earlier test created for a different application.
		ReflectionHelpers.setStaticField(LuaManager.class, "instance", null);
		// the engine's player is one per JVM: one an earlier test left playing would pass the play waits at once
		NativeVideoPlayer.clearInstance();
	}

	/** The screen as RecommendVideoClickListener and the other callers open it, once its tabs are loaded. */
	static DetailActivity open(int videoId) throws InterruptedException {
		// The Intent carries only the videoId extra, which is all the screen needs to start
		// loading.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("videoId", videoId);
		DetailActivity a = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		// Both the detail and the similar-videos list arrive asynchronously; tests read header
		// fields and tab adapters right after this returns, so both are awaited here.
		waitFor(() -> a.detail != null && !a.recommendAdapter.isEmpty());
		return a;
	}

	static ListAdapter shown(DetailActivity a) {
		// The tab list carries header views, so ListView wraps the tab's adapter in a
		// HeaderViewListAdapter; unwrapping it gives the very adapter object the tests compare
		// with assertSame.
		return ((HeaderViewListAdapter) a.tabList.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Index counts the children of the rgSubHeaderBase group in layout order; performClick goes
	 * through the group's check listener the way a tap does.
	 */
	static void tab(DetailActivity a, int index) {
		((RadioButton) ((RadioGroup) a.tabList.findViewById(R.id.rgSubHeaderBase)).getChildAt(index)).performClick();
	}

	static AlertDialog dialog() {
		// Returns whichever dialog was shown last, so callers fetch it again after each click that
		// may replace it.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The app's start-up script update, as MainActivity's StartupRunnable does it. */
	static void scriptsUpdated() throws Exception {
		LuaManager lua = LuaManager.getInstance(RuntimeEnvironment.getApplication());
		// init must come before checkUpdates; checkUpdates fetches from the servers through the
		// given client.
		lua.init();
		lua.checkUpdates(new org.apache.http.impl.client.DefaultHttpClient());
	}

	@Test
	public void showsSeriesWithEpisodePages() throws Exception {
		DetailActivity a = open(250);
		assertEquals("长安十二时辰", a.titleView.getText().toString());
		assertEquals("The Longest Day in Chang'an", a.subtitleView.getText().toString());
		assertEquals("\u8BC4\u5206\uff1A8.3", a.ratingView.getText().toString());
		assertEquals("古装 悬疑 ", a.tagsView.getText().toString());
		assertEquals(2, a.sourceSpinner.getAdapter().getCount());
		assertSame(a.episodeAdapter, shown(a));
		// Pages hold 50 episodes, so the first page of this 120-episode series is full.
		assertEquals(50, a.episodeAdapter.listAdapter.getCount());
		RadioGroup pages = (RadioGroup) a.episodeAdapter.getView(0, null, a.tabList).findViewById(R.id.rgEpisodePages);
		// With 50 per page, 120 episodes split into 1-50, 51-100 and 101-120; index 2 is the short
		// last page, hence the count of 20 awaited below.
		assertEquals("101-120", ((RadioButton) pages.getChildAt(2)).getText().toString());
		((RadioButton) pages.getChildAt(2)).performClick();
		waitFor(() -> a.episodeAdapter.listAdapter.getCount() == 20);
		assertEquals(101, a.episodeAdapter.listAdapter.getItem(0).getEpisodeNumber());
		tab(a, 1);
		// For a series, the adapter the second tab shows starts with a TextView giving the episode
		// total.
		assertEquals("共120集", ((android.widget.TextView) shown(a).getItem(0)).getText().toString());
	}

	/** A similar video of a recommend type this client doesn't know (a newer server's) is listed as a normal one. */
	@Test
	public void similarVideoOfAnUnknownTypeIsListed() throws Exception {
		useCatalog(c -> c.getJSONArray("videos").getJSONObject(2).put("recommend-type", 3)); // 301, 海上钢琴师
		try {
			DetailActivity a = open(101);
			ImVideo video = null;
			// Searches every row instead of trusting a position; if 301 were missing, video stays
			// null and the assertion below fails with a NullPointerException.
			for (int i = 0; i < a.recommendAdapter.getCount(); i++) {
				if (((ImVideo) a.recommendAdapter.getItem(i)).getId() == 301)
					video = (ImVideo) a.recommendAdapter.getItem(i);
			}
			assertEquals(ImRecommendType.NORMAL, video.getRecommendType());
		} finally {
			// useCatalog works through this system property, as the retry test below shows;
			// clearing it in finally keeps later tests on the default catalog even when an
			// assertion fails.
			System.clearProperty("standin.catalog");
		}
	}

	@Test
	public void tabsShowSimilarVideosAndComments() throws Exception {
		DetailActivity a = open(101);
		assertSame(a.summaryItems, shown(a));
		tab(a, 1);
		assertSame(a.recommendAdapter, shown(a));
		// The row is built once here and clicked later, after the comments tab has replaced the
		// similar list on screen.
		View row = a.recommendAdapter.getView(0, null, a.tabList);
		assertEquals("海上钢琴师", ((android.widget.TextView) row.findViewById(R.id.lblTitle)).getText().toString());
		tab(a, 2);
		// Comments arrive asynchronously, so their count is polled rather than read at once.
		waitFor(() -> a.commentAdapter.getCount() == 2);
		assertSame(a.commentAdapter, shown(a));
		// The click opens a new DetailActivity for video 301 and finishes this one, so the screen
		// replaces itself rather than stacking.
		row.performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(301, next.getIntExtra("videoId", -1));
		assertTrue(a.isFinishing());
	}

	@Test
	public void playsInlineWithQualitySeekFullscreenAndHistory() throws Exception {
		scriptsUpdated();
		// Settings' quality 高清, as QualityPreferenceChangeListener stores it
		RuntimeEnvironment.getApplication().getSharedPreferences("PREF_CROSS_PROCESS", 0).edit().putInt("prefQuality", 2).commit();
		DetailActivity a = open(101);
		a.findViewById(R.id.btnPlay).performClick();
		// on mobile data it asks first
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Duration 150 is the stream of the stored quality 2; choosing panel index 0 below
		// switches to a stream whose duration is 60.
		waitFor(() -> a.videoView.isPlaying() && a.videoView.getDuration() > 0);
		assertEquals("高清", a.qualityButton.getText().toString());
		assertEquals(150, a.videoView.getDuration());
		assertEquals(3, a.qualityPanel.getAdapter().getCount());
		a.qualityPanel.performItemClick(null, 0, 0);
		waitFor(() -> a.videoView.isPlaying() && a.videoView.getDuration() == 60);
		a.findViewById(R.id.btnFastForward).performClick();
		// Fast-forward from the start of the new stream lands on position 10.
		assertEquals(10, a.videoView.getCurrentPosition());
		a.findViewById(R.id.btnFullscreen).performClick();
		assertEquals(View.GONE, a.contentArea.getVisibility());
		a.onBackPressed();
		assertEquals(View.VISIBLE, a.contentArea.getVisibility());
		// Moves the main looper's clock 3 seconds so work posted with a delay runs; the history is
		// then polled because saving may finish off the main thread.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		waitFor(() -> ContentStore.findHistoryByVideoId(a, 101) != null);
		// The saved time is at least the position reached by fast-forward.
		assertTrue(ContentStore.findHistoryByVideoId(a, 101).getHistoryTime() >= 10);
		assertEquals("http://site.example/v/101-1.html", ContentStore.findHistoryByVideoId(a, 101).getPageUrl());
		// Quality 1 here, not the preference's 2: after picking panel index 0 the history keeps
		// the quality actually played.
		assertEquals(1, ContentStore.findHistoryByVideoId(a, 101).getVideoQuality());
	}

	@Test
	public void episodeTapPlaysThatEpisode() throws Exception {
		scriptsUpdated();
		DetailActivity a = open(250);
		android.widget.GridView grid = a.episodeAdapter.getView(0, null, a.tabList).findViewById(R.id.gvEpisodes);
		// Position 2 in the grid is episode 3; episode ids are videoId * 1000 + number, so 250 *
		// 1000 + 3 = 250003.
		grid.performItemClick(null, 2, 2);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> a.videoView.isPlaying());
		assertEquals(250003, a.currentEpisodeId);
		assertEquals(3, a.startEpisode);
		// Next moves startEpisode from 3 to 4 and starts playing again, hence the combined wait.
		a.findViewById(R.id.btnNext).performClick();
		waitFor(() -> a.videoView.isPlaying() && a.startEpisode == 4);
	}

	@Test
	public void favoriteTogglesTheStoredList() throws Exception {
		DetailActivity a = open(101);
		View button = a.findViewById(R.id.btnFavorite);
		button.performClick();
		// Favorites are stored through ContentStore, so they can be read back from any context
		// without the activity.
		assertEquals(101, ContentStore.loadFavorites(a).get(0).getVideoId());
		assertEquals("城南旧事", ContentStore.loadFavorites(a).get(0).getTitle());
		// The button's drawable switches to ic_fav2 while the video is a favorite and back to
		// ic_fav when removed.
		assertEquals(R.drawable.ic_fav2, shadowOf(((android.widget.ImageView) button).getDrawable()).getCreatedFromResId());
		// a second one, taken off again: the first stays
		View other = open(201).findViewById(R.id.btnFavorite);
		other.performClick();
		assertEquals(2, ContentStore.loadFavorites(a).size());
		other.performClick();
		assertEquals(1, ContentStore.loadFavorites(a).size());
		assertEquals(101, ContentStore.loadFavorites(a).get(0).getVideoId());
		assertEquals(R.drawable.ic_fav, shadowOf(((android.widget.ImageView) other).getDrawable()).getCreatedFromResId());
		// a favorite shows as one when its detail opens again
		View again = open(101).findViewById(R.id.btnFavorite);
		assertEquals(R.drawable.ic_fav2, shadowOf(((android.widget.ImageView) again).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void sharesToWechat() throws Exception {
		DetailActivity a = open(101);
		a.findViewById(R.id.btnShare).performClick();
		// The share panel is a PopupWindow, reached through the application shadow rather than the
		// activity's views.
		View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		panel.findViewById(R.id.imvShareWechat).performClick();
		waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		a.findViewById(R.id.btnShare).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.imvShareWechatMoments).performClick();
		// Each share ends in a toast, so two shares give a count of 2.
		waitFor(() -> ShadowToast.shownToastCount() == 2);
	}

	@Test
	public void downloadOffersQualitiesAndOpensDownloads() throws Exception {
		scriptsUpdated();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DetailActivity a = open(250);
		a.findViewById(R.id.btnDownload).performClick();
		// on mobile data it asks first
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The quality list fills in asynchronously after the confirmation, so the dialog is
		// fetched again inside the wait.
		waitFor(() -> dialog().getListView() != null && dialog().getListView().getCount() == 2);
		assertEquals("高清", dialog().getListView().getItemAtPosition(1));
		shadowOf(dialog()).clickOnItem(1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(DownloadActivity.class.getName(), next.getComponent().getClassName());
		// The download target travels as a Serializable inside a Bundle stored under the extra
		// "bundle".
		DownloadVideo video = (DownloadVideo) next.getBundleExtra("bundle").getSerializable("downloadVideo");
		assertEquals("长安十二时辰 第1集", video.getVideoName());
		assertEquals("http://media.example/250-1/mp4-2-1.mp4", video.getPath());
		// List index 1 gives quality 2, matching the mp4-2-1 part of the path above.
		assertEquals(2, video.getVideoQuality());
	}

	// ---- the rules the jobs rest on

	@Test
	public void episodePagesFollowHistoryAndSource() throws Exception {
		// A history entry for video 250 at item 75 of source 2; opening the detail must resume
		// from it.
		ImHistoryItem history = new ImHistoryItem();
		history.setVideoId(250);
		history.setTitle("长安十二时辰");
		history.setImagePath("http://images.example/cover/250.png");
		history.setIconUrl("http://images.example/cover/source-2.png");
		history.setPageUrl("http://site.example/v/250-75.html");
		history.setSourceId(2);
		history.setPlayingItemIndex(75);
		ContentStore.saveHistory(RuntimeEnvironment.getApplication(), new java.util.ArrayList<ImHistoryItem>(java.util.Arrays.asList(history)));
		DetailActivity a = open(250);
		// Episode 75 falls in the second page of 50, 51-100, so that page opens instead of the
		// first.
		waitFor(() -> a.episodeAdapter.listAdapter.getCount() == 50);
		assertEquals(51, a.episodeAdapter.listAdapter.getItem(0).getEpisodeNumber());
		// Source id 2 is the second spinner entry, position 1.
		assertEquals(1, a.sourceSpinner.getSelectedItemPosition());
		assertEquals(250075, a.currentEpisodeId);
		assertEquals(75, DetailActivity.findEpisodeInList(a, a.detail.getEpisodes()).getEpisodeNumber());
		// the current episode wins over the start number; neither in the page: none, and play takes the first
		a.startEpisode = 60;
		// currentEpisodeId (250075) is checked before startEpisode, so 75 still comes back though
		// startEpisode is 60.
		assertEquals(75, DetailActivity.findEpisodeInList(a, a.detail.getEpisodes()).getEpisodeNumber());
		a.currentEpisodeId = -1;
		a.startEpisode = 3;
		// Episode 3 is not on the page 51-100 and no current id is set, so nothing is found.
		assertNull(DetailActivity.findEpisodeInList(a, a.detail.getEpisodes()));
		// selectEpisode falls back to the page's first episode and records its id, 250 * 1000 + 51
		// = 250051.
		assertEquals(51, DetailActivity.selectEpisode(a, a.detail.getEpisodes()).getEpisodeNumber());
		assertEquals(250051, a.currentEpisodeId);
		// An empty episode list gives null rather than throwing.
		assertNull(DetailActivity.selectEpisode(a, new java.util.ArrayList<DetailActivity.EpisodeInfo>()));
		// another source starts again from its first page
		a.sourceSpinner.setSelection(0);
		waitFor(() -> a.episodeAdapter.listAdapter.getItem(0).getEpisodeNumber() == 1);
		assertEquals(1, a.sourceId);
	}

	@Test
	public void headerHidesWhatTheVideoLacks() throws Exception {
		// Video 803 lacks rating, tags, subtitle and sources, so each of those views is hidden and
		// next is disabled.
		DetailActivity a = open(803);
		assertEquals(View.GONE, a.ratingView.getVisibility());
		assertEquals(View.GONE, a.tagsView.getVisibility());
		assertEquals(View.GONE, a.subtitleView.getVisibility());
		assertEquals(View.GONE, a.sourceSpinner.getVisibility());
		assertFalse(a.nextButton.isEnabled());
		DetailActivity one = open(201);
		assertEquals(1, one.sourceSpinner.getAdapter().getCount());
		// With a single source the spinner still shows but cannot be changed.
		assertFalse(one.sourceSpinner.isEnabled());
	}

	@Test
	public void faultMessageShowsAndCloses() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("videoId", 9);
		DetailActivity a = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		// Video 9 is unknown to the server, whose fault message is shown as a toast.
		waitFor(() -> "该视频不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		// The screen stays open while the toast shows; advancing the looper 2 seconds runs the
		// delayed finish.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertTrue(a.isFinishing());
	}

	@Test
	public void otherFailureShowsRetryWhichReloads() throws Exception {
		// A catalog file that does not exist makes the load fail in a way other than a fault
		// message, which brings up the retry button.
		System.setProperty("standin.catalog", "no-such-catalog.json");
		DetailActivity a;
		try {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("videoId", 101);
			a = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
			waitFor(() -> a.findViewById(R.id.btnRetry) != null);
		} finally {
			// The property is cleared before the retry click, so the reload reads the default
			// catalog and succeeds.
			System.clearProperty("standin.catalog");
		}
		assertEquals(View.GONE, a.contentArea.getVisibility());
		a.findViewById(R.id.btnRetry).performClick();
		waitFor(() -> a.detail != null);
		assertEquals("城南旧事", a.titleView.getText().toString());
		// After a successful reload the retry view is gone from the tree and the content area
		// shows again.
		assertNull(a.findViewById(R.id.btnRetry));
		assertEquals(View.VISIBLE, a.contentArea.getVisibility());
	}
}

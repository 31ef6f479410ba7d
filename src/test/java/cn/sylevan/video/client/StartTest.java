/*
 * Runs the client's startup under Robolectric: SplashActivity fetches settings, sources and
 * channels into the cross-process preferences and then starts MainActivity, which shows a
 * disclaimer, starts DecryService, a local proxy on port 10195 and a connectivity receiver, and
 * hosts RecommendFragment with banners and channel rows. setUp starts the StandIns servers and
 * nulls static singletons so each test builds its own database and HTTP client; tearDown clears
 * the catalog property and destroys every main screen listed in MAINS. The helpers chain: launch()
 * builds the splash from the launcher intent, next() waits for the intent it starts, and toMain()
 * builds MainActivity from it and records the controller. HttpJsonTask's success rules and
 * CacheManager's 200-reply limit are also checked directly through the Probe subclass.
 */
package cn.sylevan.video.client;

import static cn.sylevan.TestHelpers.texts;
import static cn.sylevan.TestHelpers.useCatalog;
import static cn.sylevan.TestHelpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.ac.ict.decryproxy.service.DecryService;
import cn.sylevan.lua.LuaManager;
import cn.sylevan.video.client.db.CacheManager;
import cn.sylevan.video.client.db.DatabaseHelper;
import cn.sylevan.video.client.db.DownloadDao;
import cn.sylevan.video.client.domain.DownloadVideo;
import cn.sylevan.video.client.domain.ImDongle;
import cn.sylevan.video.client.util.DongleStore;
import cn.sylevan.video.client.util.HttpJsonTask;
import cn.sylevan.video.client.util.Md5Hasher;

import java.awt.image.BufferedImage;

import java.io.File;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandIns;

/** The client's start: splash, main screen, side menu, home, with the stand-in servers up. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Reassigned in setUp because Robolectric gives each test its own application.
	 */
	static Application APP;

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		APP = RuntimeEnvironment.getApplication();
		// singletons that would keep the previous test's context and database
		ReflectionHelpers.setStaticField(LuaManager.class, "instance", null);
		ReflectionHelpers.setStaticField(CacheManager.class, "instance", null);
		ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
		ReflectionHelpers.setStaticField(HttpJsonTask.class, "httpClient", null);
	}

	/** Main screens started from the splash: their proxy, receiver and downloads stop after the test. */
	static final List<ActivityController<MainActivity>> MAINS = new ArrayList<ActivityController<MainActivity>>();

	@After
	public void tearDown() {
		// Some tests point the servers at a missing catalog; clearing here also covers tests that
		// fail before clearing it themselves.
		System.clearProperty("standin.catalog");
		for (ActivityController<MainActivity> main : MAINS) {
			// Running the lifecycle in order lets onDestroy run; MAINS is static, so it is emptied
			// for the next test.
			main.pause().stop().destroy();
		}
		MAINS.clear();
	}

	static void click(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the click posts, such as finishing the activity, before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static SplashActivity launch() {
		// The launcher intent gives the splash the same action and categories as a start from the
		// home screen.
		Intent launcher = APP.getPackageManager().getLaunchIntentForPackage(APP.getPackageName());
		return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
	}

	/** Lets the splash run until it starts the main screen: the intent it starts that with. */
	static Intent next(SplashActivity splash) throws InterruptedException {
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda store the intent it found; each poll takes the
		// next started activity until there is one.
		waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	static MainActivity toMain(SplashActivity splash) throws InterruptedException {
		// The controller is kept in MAINS so tearDown destroys it and its proxy does not outlive
		// the test.
		MAINS.add(Robolectric.buildActivity(MainActivity.class, next(splash)).setup());
		return MAINS.get(MAINS.size() - 1).get();
	}

	static Fragment content(MainActivity main) {
		// Idling commits pending fragment transactions before the lookup in layoutRoot.
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.layoutRoot);
	}

	static RecommendFragment home(MainActivity main) {
		return (RecommendFragment) content(main);
	}

	static SharedPreferences cross() {
		return APP.getSharedPreferences("PREF_CROSS_PROCESS", Context.MODE_MULTI_PROCESS);
	}

	@Test
	public void launchStoresSettingsAndConfigurationThenOpensMain() throws Exception {
		SplashActivity splash = launch();
		// The countdown starts at 3, and the first launch writes defaults: 3G off, quality 1,
		// download location 1 both as an int in the cross-process store and as a string in default
		// preferences.
		assertEquals("3", splash.timeLabel.getText().toString());
		assertEquals(APP.getString(R.string.msg_on_3g), ShadowToast.getTextOfLatestToast());
		assertFalse(cross().getBoolean("prefEnable3G", true));
		assertEquals(1, cross().getInt("prefQuality", 0));
		assertEquals(1, cross().getInt("prefDownloadLocation", 0));
		assertEquals("1", PreferenceManager.getDefaultSharedPreferences(APP).getString("prefDownloadLocation", null));
		// both replies in, the timer not yet run out
		for (long end = System.currentTimeMillis() + 20000; !cross().contains("pref-sources") || !cross().contains("pref-channels");) {
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNull(shadowOf(splash).getNextStartedActivity());
		JSONArray channels = new JSONObject(cross().getString("pref-channels", null)).getJSONArray("channels");
		assertEquals("电影/动作", channels.getJSONObject(0).getString("name") + "/"
				+ channels.getJSONObject(0).getJSONArray("sub-channels").getJSONObject(0).getString("name"));
		assertEquals("示例视频", new JSONArray(cross().getString("pref-sources", null)).getJSONObject(0).getString("name"));
		// Advancing the clock 3 seconds ends the countdown, which starts the main screen with
		// fromSplash true and finishes the splash.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent main = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("fromSplash", false));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void launchWithoutServiceShowsNetworkErrorAndOkExits() throws Exception {
		// With the catalog missing, the dialog appears, the countdown label hides, and 4 idle
		// seconds still start no main screen; OK finishes the splash.
		System.setProperty("standin.catalog", "no-such-catalog.json");
		SplashActivity splash = launch();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("无法连接到网络", shadowOf(dialog).getMessage().toString());
		assertEquals(View.GONE, splash.timeLabel.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(shadowOf(splash).getNextStartedActivity());
		click(dialog);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void sourcesReplyWithoutTheListShowsTheNetworkError() throws Exception {
		// A reply without the "sources" list is treated like no connection at all.
		useCatalog(c -> c.remove("sources"));
		SplashActivity splash = launch();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("无法连接到网络", shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void mainStartsServicesAndStopsThemOnDestroy() throws Exception {
		// Two downloads, in states 1 and 3; after the main screen is destroyed, state 1 reads 0
		// and state 3 is unchanged.
		DownloadDao downloads = new DownloadDao(APP);
		for (int state : new int[] { 1, 3 }) {
			DownloadVideo video = new DownloadVideo();
			video.setVideoId(100 + state);
			video.setState(state);
			downloads.insert(video);
		}
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, next(launch())).setup();
		MainActivity main = c.get();
		AlertDialog disclaimer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(APP.getString(R.string.disclaimer), shadowOf(disclaimer).getTitle().toString());
		click(disclaimer);
		// Accepting stores declaration_preference as false.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(APP).getBoolean("declaration_preference", true));

		waitFor(() -> new File(APP.getFilesDir(), "lua-script/main.lua").isFile());
		// A successful connection proves the proxy listens once the script file has been written.
		new Socket("127.0.0.1", 10195).close();
		assertEquals(DecryService.class.getName(), shadowOf(APP).getNextStartedService().getComponent().getClassName());
		assertEquals(1, shadowOf(APP).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).size());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The first back press only toasts; the second finishes the activity.
		main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(APP.getString(R.string.msg_back_key_again), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());

		c.pause().stop().destroy();
		assertEquals(DecryService.class.getName(), shadowOf(APP).getNextStoppedService().getComponent().getClassName());
		assertEquals(0, shadowOf(APP).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).size());
		StringBuilder states = new StringBuilder();
		for (DownloadVideo video : downloads.queryAll()) {
			states.append(video.getVideoId()).append(':').append(video.getState()).append(' ');
		}
		assertEquals("101:0 103:3 ", states.toString());
		// After destroy the port refuses connections, so ConnectException is the expected outcome.
		try {
			new Socket("127.0.0.1", 10195).close();
			throw new AssertionError("proxy still up");
		} catch (java.net.ConnectException expected) {
		}
	}

	@Test
	public void sideMenuSwitchesContentAndOpensScreens() throws Exception {
		MainActivity main = toMain(launch());
		View menu = main.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView();
		GridView grid = (GridView) menu.findViewById(R.id.leftMenuGridView);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < grid.getCount(); i++) {
			names.append(((cn.sylevan.video.client.domain.ImChannel) grid.getItemAtPosition(i)).getName()).append('|');
		}
		assertEquals("推荐|专题|电影|电视剧|纪录片|直播|", names.toString());
		// Position 1 shows the topics, position 3 a channel with argument id 2, and position 0
		// returns to the home fragment.
		grid.performItemClick(null, 1, 1);
		assertTrue(content(main) instanceof TopicsFragment);
		grid.performItemClick(null, 3, 3);
		assertEquals(2, content(main).getArguments().getInt("id"));
		grid.performItemClick(null, 0, 0);
		assertTrue(content(main) instanceof RecommendFragment);

		menu.findViewById(R.id.btnCache).performClick();
		assertEquals(DownloadActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.btnDevice).performClick();
		assertEquals(ScanDevicesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// With a saved dongle, the device button opens the controller instead of the device scan.
		DongleStore.saveDongle(main, new ImDongle("box", "127.0.0.1"));
		menu.findViewById(R.id.btnDevice).performClick();
		assertEquals(ControllerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeShowsBannersAndChannelsAndOpensThem() throws Exception {
		MainActivity main = toMain(launch());
		RecommendFragment home = home(main);
		waitFor(() -> home.listView.getAdapter() != null);
		PagerAdapter banners = home.bannerPager.getAdapter();
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < banners.getCount(); i++) {
			titles.append(banners.getPageTitle(i)).append('|');
		}
		assertEquals("山海情|城南旧事 片段|经典老片专题|示例视频网站||", titles.toString());
		// The word after the first space is the extra describe reads; for the last banner, a view
		// intent, describe ignores it and prints a null component plus the data.
		String[] opened = { "DetailActivity videoId=201", "CyberPlayerActivity video-page-url=http://site.example/v/101-1.html",
				"TopicVideosActivity topicId=1", "null http://site.example/" };
		for (int i = 0; i < opened.length; i++) {
			((View) banners.instantiateItem(home.bannerPager, i)).findViewById(R.id.imgBannerImage).performClick();
			assertEquals(opened[i], describe(shadowOf(main).getNextStartedActivity(), opened[i].split("[ =]")[1]));
		}

		// The list has a header, so its adapter is a HeaderViewListAdapter; the wrapped one holds
		// the 3 channel rows.
		ListAdapter rows = ((HeaderViewListAdapter) home.listView.getAdapter()).getWrappedAdapter();
		assertEquals(3, rows.getCount());
		View movies = rows.getView(0, null, home.listView), series = rows.getView(1, null, home.listView);
		// the most played first
		assertTrue(texts(movies).replace("||", "").startsWith("电影|更多|海上钢琴师|一生未曾下船的钢琴师|城南旧事|老北京的童年往事|"));
		assertTrue(texts(series).replace("||", "").startsWith("电视剧|更多|山海情|西海固的移民搬迁|"));
		int width = APP.getResources().getDisplayMetrics().widthPixels;
		// Films are 3 across at 4:3 height, series 2 across at 16:9; e.g. width 320 gives 320/3 =
		// 106, times 4/3 = 141, and 160 × 9/16 = 90.
		assertEquals((int) (width / 3 * 4f / 3), movies.findViewById(R.id.imgCover).getLayoutParams().height);
		assertEquals((int) (width / 2 * 9f / 16), series.findViewById(R.id.imgCover).getLayoutParams().height);
		// The ghost view over the first cell takes its tap; "more" switches the content to channel
		// id 1.
		movies.findViewById(R.id.viewGhost).performClick();
		assertEquals("DetailActivity videoId=301", describe(shadowOf(main).getNextStartedActivity(), "videoId"));
		movies.findViewById(R.id.moreContent).performClick();
		assertEquals(1, content(main).getArguments().getInt("id"));

		// the splashes kept for the next launch
		JSONArray splashes = new JSONObject(PreferenceManager.getDefaultSharedPreferences(APP).getString("splashJSON", "{}"))
				.getJSONArray("splashes");
		assertEquals(3, splashes.length());
		for (int i = 0; i < splashes.length(); i++) {
			// Each splash image is saved under splash/ named by the MD5 of its URL; the wait ends
			// once the file has content.
			File file = new File(APP.getFilesDir(), "splash/" + Md5Hasher.md5Hex(splashes.getJSONObject(i).getString("image")));
			waitFor(() -> file.length() > 0);
		}
	}

	/** A row reused for a channel of fewer than six videos empties the cells past them: no old title, no tap. */
	@Test
	public void reusedHomeRowEmptiesTheCellsPastItsVideos() throws Exception {
		MainActivity main = toMain(launch());
		RecommendFragment home = home(main);
		waitFor(() -> home.listView.getAdapter() != null);
		ListAdapter rows = ((HeaderViewListAdapter) home.listView.getAdapter()).getWrappedAdapter();
		// the live channel's one video in the films' row
		View live = rows.getView(2, rows.getView(0, null, home.listView), home.listView);
		ViewGroup cells = (ViewGroup) live.findViewById(R.id.firstLine);
		assertEquals("新闻直播", ((TextView) cells.getChildAt(0).findViewById(R.id.lblTitle)).getText().toString());
		assertEquals("", ((TextView) cells.getChildAt(1).findViewById(R.id.lblTitle)).getText().toString());
		cells.getChildAt(1).findViewById(R.id.viewGhost).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** A splash image that can't be fetched leaves no file, which would pass for the image and never be fetched again. */
	@Test
	public void failedSplashDownloadLeavesNoFile() throws Exception {
		// Built without the splash intent; only the fragment's download helpers are used.
		RecommendFragment home = home(Robolectric.buildActivity(MainActivity.class).setup().get());
		String url = "http://images.example/splash/autumn.jpg"; // the image host has no such image
		assertNull(new ImageDownloadTask(home).downloadImage(url));
		assertFalse(new File(home.getSplashPath(url)).exists());
	}

	@Test
	public void homeFailureShowsRetryWhichReloads() throws Exception {
		// The missing catalog makes home fail: retry shows and the list hides until the property
		// is cleared and retry reloads.
		System.setProperty("standin.catalog", "no-such-catalog.json");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		RecommendFragment home = home(main);
		waitFor(() -> home.getView().findViewById(R.id.btnRetry) != null);
		assertFalse(home.listView.isShown());
		System.clearProperty("standin.catalog");
		home.getView().findViewById(R.id.btnRetry).performClick();
		waitFor(() -> home.listView.getAdapter() != null);
		assertNull(home.getView().findViewById(R.id.btnRetry));
		assertTrue(home.listView.isShown());
		// pull to refresh loads anew
		Object shown = home.listView.getAdapter();
		// onRefresh replaces the adapter, so the wait is for an adapter other than the one shown.
		home.onRefresh();
		waitFor(() -> home.listView.getAdapter() != shown);
	}

	@Test
	public void httpJsonTaskFallsBackToTheCachedReply() throws Exception {
		// The first, online launch caches the replies; the second, with the catalog missing, still
		// reaches the main screen with the countdown visible and sources read from the cache.
		toMain(launch());
		System.setProperty("standin.catalog", "no-such-catalog.json");
		SplashActivity offline = launch();
		next(offline);
		assertEquals(View.VISIBLE, offline.timeLabel.getVisibility());
		assertEquals("示例视频", new JSONArray(cross().getString("pref-sources", null)).getJSONObject(0).getString("name"));
	}

	/** An HttpJsonTask whose results are fed in by hand. */
	static class Probe extends HttpJsonTask {
		/**
		 * Each callback appends one word, so a sequence of outcomes is checked as one string.
		 */
		String outcome = "";

		Probe(Context context) {
			super(context);
		}

		@Override
		protected void onSuccess(JSONObject result) {
			outcome += "ok ";
		}

		@Override
		protected void onError(JSONObject result) {
			outcome += "error ";
		}

		JSONObject get(String url) {
			return requestJson(url);
		}

		String feed(String json) throws Exception {
			// A null result stands for a failed request; handleResult decides between onSuccess
			// and onError.
			handleResult(json == null ? null : new JSONObject(json));
			return outcome;
		}
	}

	@Test
	public void httpJsonTaskCountsOnlyResultOneOrSuccessAndCachesSuccess() throws Exception {
		Probe probe = new Probe(Robolectric.buildActivity(android.app.Activity.class).get());
		String url = "http://api.video.example:8080/v4/no-such-call";
		// Worked sequence: no reply gives error; result 1 gives ok but is not cached; result 0,
		// success false and result "1x" give errors; success true gives ok and caches n = 7; a
		// later null then gives ok from that cached reply.
		assertNull(probe.get(url));
		assertEquals("error ", probe.feed(null));
		assertEquals("error ok ", probe.feed("{\"result\": 1}"));
		assertNull(CacheManager.getInstance(APP).getResult(url));
		probe.feed("{\"result\": 0}");
		probe.feed("{\"success\": false}");
		probe.feed("{\"result\": \"1x\"}");
		assertEquals("error ok error error error ", probe.outcome);
		probe.outcome = "";
		assertEquals("ok ", probe.feed("{\"success\": true, \"n\": 7}"));
		assertEquals(7, new JSONObject(CacheManager.getInstance(APP).getResult(url)).getInt("n"));
		assertEquals("ok ok ", probe.feed(null));

		// at most 200 replies kept, the oldest dropped
		for (int i = 0; i < 200; i++) {
			CacheManager.getInstance(APP).saveResult(url + i, new JSONObject().put("success", true));
		}
		assertNull(CacheManager.getInstance(APP).getResult(url));
		assertEquals(200, android.database.DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance(APP).getReadableDatabase(), "result_cache"));
	}

	@Test
	public void splashShowsTheLatestStartedImage() throws Exception {
		long now = System.currentTimeMillis();
		JSONArray splashes = new JSONArray();
		// Each pair is image size and start offset in hours; the latest start not in the future
		// wins: -1 beats -2 and -3, and +60 has not started, so the 20-pixel image shows.
		int[][] images = { { 10, -3 }, { 20, -1 }, { 30, 60 }, { 40, -2 } };
		for (int[] image : images) {
			String url = "http://images.example/splash/" + image[0] + "x" + image[0] + ".png";
			splashes.put(new JSONObject().put("image", url).put("start-time", now + image[1] * 3600_000L));
			File file = new File(APP.getFilesDir(), "splash/" + Md5Hasher.md5Hex(url));
			file.getParentFile().mkdirs();
			ImageIO.write(new BufferedImage(image[0], image[0], BufferedImage.TYPE_INT_RGB), "png", file);
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(APP);
		prefs.edit().putString("splashJSON", new JSONObject().put("splashes", splashes).toString()).commit();
		ImageView shown = launch().findViewById(R.id.imgSplash);
		assertEquals(20, shown.getDrawable().getIntrinsicWidth());

		// Removing indices 3, 1, 0 from the highest down keeps the lower indices valid, leaving
		// only the future image, so no drawable is set.
		splashes.remove(3);
		splashes.remove(1);
		splashes.remove(0);
		prefs.edit().putString("splashJSON", new JSONObject().put("splashes", splashes).toString()).commit();
		assertNull(((ImageView) launch().findViewById(R.id.imgSplash)).getDrawable());
	}

	@Test
	public void disclaimerShowsUntilAccepted() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		// A disclaimer that is not accepted shows again on the next start, and it cannot be
		// cancelled; once accepted, the third start shows no new dialog.
		AlertDialog first = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		Robolectric.buildActivity(MainActivity.class).setup();
		AlertDialog disclaimer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(disclaimer != first);
		assertFalse(shadowOf(disclaimer).isCancelable());
		click(disclaimer);
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(disclaimer, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** The screen started (or the view action's null) and one extra (or the data). */
	static String describe(Intent intent, String extra) {
		// View intents here carry no component, so the result is "null" plus the data; others give
		// the short class name without its leading dot and one extra.
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			return intent.getComponent() + " " + intent.getDataString();
		}
		return intent.getComponent().getShortClassName().replaceFirst("^\\.", "") + " " + extra + "=" + intent.getExtras().get(extra);
	}
}

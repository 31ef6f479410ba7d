/*
 * Drives the client's MainActivity through its side menu into channel pages, the tag filter and
 * topics, reading grids and lists as their pages load from the service started by
 * StandIns.start(). setUp clears the DatabaseHelper and CacheManager singletons and stores the
 * catalog's channels under pref-channels, so each test starts from the same state. The helpers
 * build on each other. open taps a menu entry and waits for the new root fragment, pager and page
 * find a channel's ViewPager and one page's grid, scrollTo makes the next page load, and tap
 * returns the intent an item starts.
 */
package cn.sylevan.video.client;

import static cn.sylevan.TestHelpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.sylevan.video.client.db.CacheManager;
import cn.sylevan.video.client.db.DatabaseHelper;
import cn.sylevan.video.client.domain.ImSubscribe;
import cn.sylevan.video.client.domain.ImVideo;
import cn.sylevan.video.client.util.ContentStore;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.StandIns;

/** Channels by sub-channel tabs, the tag filter and the topics, against the video service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {

	Context app = RuntimeEnvironment.getApplication();

	/** The channels as the splash stores them (the catalog's), the disclaimer accepted. */
	@Before
	public void setUp() throws Exception {
		StandIns.start();
		// each test's app has a database of its own; the singletons would keep an earlier test's
		ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
		ReflectionHelpers.setStaticField(CacheManager.class, "instance", null);
		// The catalog file is decoded as UTF-8, and only its channels array is stored, wrapped as
		// {"channels": ...}.
		JSONObject catalog = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/catalog.json")), "UTF-8"));
		app.getSharedPreferences("PREF_CROSS_PROCESS", Context.MODE_MULTI_PROCESS).edit()
				.putString("pref-channels", new JSONObject().put("channels", catalog.get("channels")).toString()).commit();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("declaration_preference", false).commit();
	}

	/** Taps the side menu's entry at this position (0 推荐, 1 专题, then the channels). */
	static Fragment open(MainActivity a, int position) throws InterruptedException {
		GridView menu = (GridView) a.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView()
				.findViewById(R.id.leftMenuGridView);
		// Kept so the wait below can tell when the root fragment has been replaced.
		Fragment before = a.getSupportFragmentManager().findFragmentById(R.id.layoutRoot);
		menu.performItemClick(null, position, position);
		// Waits for both a different root fragment and its created view, since the helpers that
		// follow read views.
		waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.layoutRoot) != before
				&& a.getSupportFragmentManager().findFragmentById(R.id.layoutRoot).getView() != null);
		return a.getSupportFragmentManager().findFragmentById(R.id.layoutRoot);
	}

	static MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The channel's pager (the one after the tabs; it has an id of its own). */
	static ViewPager pager(Fragment channel) {
		// Relies on the pager being the second child of the tabs indicator's parent.
		return (ViewPager) ((ViewGroup) channel.getView().findViewById(R.id.indicator).getParent()).getChildAt(1);
	}

	static List<String> tabs(ViewPager pager) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			titles.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
		}
		return titles;
	}

	/** The grid of the pager's page at this position, once the page has its view. */
	static GridView page(MainActivity a, ViewPager pager, int position) throws InterruptedException {
		// FragmentPagerAdapter tags each page's fragment "android:switcher:" + pager id + ":" +
		// position.
		String tag = "android:switcher:" + pager.getId() + ":" + position;
		waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& a.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
		return (GridView) a.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.gridView);
	}

	/** Scrolls to the list's end and waits until it holds this many items. */
	static void scrollTo(AbsListView list, int count) throws InterruptedException {
		// Selecting the last item brings the list to its end, which makes the next page load; the
		// wait ends when the count reaches the given total.
		list.setSelection(list.getCount() - 1);
		waitFor(() -> list.getCount() == count);
	}

	static String name(AdapterView<?> list, int position) {
		Object item = list.getItemAtPosition(position);
		// Items that are not ImVideo are shown through String.valueOf, which gives "null" for a
		// null item.
		return item instanceof ImVideo ? ((ImVideo) item).getName() : String.valueOf(item);
	}

	/** Taps this item and returns the screen it starts. */
	static Intent tap(AdapterView<?> list, int position) {
		list.performItemClick(null, position, position);
		// Started activities are recorded on the application's shadow; null if the tap started
		// none.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Depth-first search for the first TextView whose text equals this text exactly, checking the
	 * root first; returns null if none matches.
	 */
	static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = withText(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void channelBySubChannelTabs() throws Exception {
		MainActivity a = main();
		ViewPager pager = pager(open(a, 2));
		assertEquals(Arrays.asList("动作", "爱情"), tabs(pager));
		GridView grid = page(a, pager, 0);
		// The first page holds 24 videos; scrolling brings the total to 27, so position 26 is
		// 动作片27.
		waitFor(() -> grid.getCount() == 24);
		assertEquals("动作片01", name(grid, 0));
		scrollTo(grid, 27);
		assertEquals("动作片27", name(grid, 26));
		Intent detail = tap(grid, 0);
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		// The first video's id is 1101.
		assertEquals(1101, detail.getIntExtra("videoId", 0));

		// another channel shows its own sub-channels' videos
		pager = pager(open(a, 3));
		assertEquals(Arrays.asList("国产剧", "美剧"), tabs(pager));
		GridView other = page(a, pager, 0);
		waitFor(() -> other.getCount() == 1);
		assertEquals("山海情", name(other, 0));

		// the live channel's item (no rating, no description) opens the player on its stream
		pager = pager(open(a, 5));
		assertEquals(Arrays.asList("新闻"), tabs(pager));
		GridView live = page(a, pager, 0);
		waitFor(() -> live.getCount() == 1);
		Intent play = tap(live, 0);
		assertEquals(CyberPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(401, play.getIntExtra("video-id", 0));
		assertTrue(play.getBooleanExtra("video-isLive", false));
	}

	/** The channel's view made again on the same fragment (back from the back stack) has its tabs once. */
	@Test
	public void channelViewMadeAgainHasItsTabsOnce() throws Exception {
		MainActivity a = main();
		Fragment channel = open(a, 2);
		// Replacing the channel with an empty fragment on the back stack destroys its view but
		// keeps the fragment; popping makes the view again on that fragment.
		a.getSupportFragmentManager().beginTransaction().replace(R.id.layoutRoot, new Fragment()).addToBackStack(null).commit();
		waitFor(() -> channel.getView() == null);
		a.getSupportFragmentManager().popBackStack();
		waitFor(() -> channel.getView() != null);
		// Tabs added again on the second view would give four titles instead of two.
		assertEquals(Arrays.asList("动作", "爱情"), tabs(pager(channel)));
	}

	/** Opens channel 1's filter popup once its tags are in, and picks these tags. */
	static View filter(MainActivity a, String... tags) throws InterruptedException {
		open(a, 2);
		// The title bar's third child holds the action views; the filter button is the second and
		// only appears once the tags are in.
		ViewGroup actions = (ViewGroup) ((ViewGroup) a.findViewById(R.id.titleBar)).getChildAt(2);
		waitFor(() -> actions.getChildCount() == 2);
		actions.getChildAt(1).performClick();
		View popup = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
		for (String tag : tags) {
			// A tag not shown in the popup makes withText return null, and this call throws.
			withText(popup, tag).performClick();
		}
		return popup;
	}

	@Test
	public void filterByTags() throws Exception {
		MainActivity a = main();
		filter(a, "内地").findViewById(R.id.commitBtn).performClick();
		waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.layoutRoot) instanceof FilterResultFragment);
		View result = a.getSupportFragmentManager().findFragmentById(R.id.layoutRoot).getView();
		assertTrue(withText(result.findViewById(R.id.layoutTagsContainer), "内地") != null);
		GridView grid = (GridView) result.findViewById(R.id.gridView);
		waitFor(() -> grid.getCount() == 24);
		scrollTo(grid, 27);
		assertEquals(101, tap(grid, 0).getIntExtra("videoId", 0));
	}

	@Test
	public void topics() throws Exception {
		MainActivity a = main();
		AbsListView list = (AbsListView) open(a, 1).getView().findViewById(R.id.pull_refresh_list);
		// The topics screen must have emptied the title bar's action area.
		assertEquals("home's search action is gone", 0, ((ViewGroup) ((ViewGroup) a.findViewById(R.id.titleBar)).getChildAt(2)).getChildCount());
		waitFor(() -> list.getCount() == 10);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("动作大片", ((TextView) row.findViewById(R.id.lblName)).getText().toString());
		// 10 topics on the first page, 12 once the second has loaded.
		scrollTo(list, 12);
		Intent intent = tap(list, 0);
		assertEquals(1, intent.getIntExtra("topicId", 0));

		TopicVideosActivity t = Robolectric.buildActivity(TopicVideosActivity.class, intent).setup().get();
		waitFor(() -> t.gridView.getCount() == 24);
		assertEquals("动作大片专题", ((TextView) t.findViewById(R.id.lblTopicDesp)).getText().toString());
		scrollTo(t.gridView, 26);
		// 26 videos in all, so position 25 is the last one.
		assertEquals("山海情", name(t.gridView, 25));
		assertEquals(1101, tap(t.gridView, 0).getIntExtra("videoId", 0));
	}

	@Test
	public void failedLoadShowsRetry() throws Exception {
		// Set before main() so the loads fail and show retry; cleared in finally so the retry and
		// later tests load normally.
		System.setProperty("standin.catalog", "stubs/no-such-catalog.json");
		MainActivity a;
		View retry;
		try {
			a = main();
			ViewPager pager = pager(open(a, 2));
			// the fragment's view (the support library's frame around the layout) holds the placeholder
			View page = (View) page(a, pager, 0).getParent().getParent();
			waitFor(() -> page.findViewById(R.id.btnRetry) != null);
			retry = page.findViewById(R.id.btnRetry);
		} finally {
			System.clearProperty("standin.catalog");
		}
		retry.performClick();
		GridView grid = page(a, pager(a.getSupportFragmentManager().findFragmentById(R.id.layoutRoot)), 0);
		// isShown also requires the grid to be visible again.
		waitFor(() -> grid.getCount() == 24 && grid.isShown());
		scrollTo(grid, 27);
	}

	@Test
	public void topicsRetryPagesOn() throws Exception {
		MainActivity a = main();
		AbsListView list;
		TopicVideosActivity t;
		System.setProperty("standin.catalog", "stubs/no-such-catalog.json");
		try {
			View topics = open(a, 1).getView();
			waitFor(() -> topics.findViewById(R.id.btnRetry) != null);
			list = (AbsListView) topics.findViewById(R.id.pull_refresh_list);
			t = Robolectric.buildActivity(TopicVideosActivity.class, new Intent().putExtra("topicId", 1)).setup().get();
			waitFor(() -> t.findViewById(R.id.btnRetry) != null);
		} finally {
			System.clearProperty("standin.catalog");
		}
		// Both retry buttons were found; this one is the first in the main window, the topics
		// page's.
		a.findViewById(R.id.btnRetry).performClick();
		waitFor(() -> list.getCount() == 10);
		scrollTo(list, 12);
		t.findViewById(R.id.btnRetry).performClick();
		waitFor(() -> t.gridView.getCount() == 24);
		scrollTo(t.gridView, 26);
	}

	// the rules the jobs rest on

	@Test
	public void pagingStopsAtPages() throws Exception {
		MainActivity a = main();
		ViewPager pager = pager(open(a, 2));
		GridView grid = page(a, pager, 0);
		waitFor(() -> grid.getCount() == 24);
		scrollTo(grid, 27);
		SubChannelFragment fragment = (SubChannelFragment) a.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + pager.getId() + ":0");
		// 24 + 3 = 27 items came in two pages.
		assertEquals(2, fragment.page);
		// past the last page, scrolling asks for nothing more (a request would count a third page)
		grid.setSelection(26);
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, fragment.page);
	}

	@Test
	public void tagQueryCarriesEveryChosenTag() throws Exception {
		MainActivity a = main();
		// 内地 and 2020 together: 13 of channel 1's videos (内地 alone 25, 2020 alone 14)
		filter(a, "内地", "2020").findViewById(R.id.commitBtn).performClick();
		waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.layoutRoot) instanceof FilterResultFragment);
		GridView grid = (GridView) a.findViewById(R.id.gridView);
		waitFor(() -> grid.getCount() == 13);
		for (int i = 0; i < 13; i++) {
			// The 13 ids are the odd-offset series 1101, 1103, ... up to 1101 + 2*12 = 1125.
			assertEquals(1101 + 2 * i, ((ImVideo) grid.getItemAtPosition(i)).getId());
		}
	}

	@Test
	public void subscriptionsOverrideTheDefault() throws Exception {
		// Subscription 11 leaves subscribed unset (false); 13 sets it to true.
		ImSubscribe off = new ImSubscribe();
		off.setSubchannelId(11);
		ImSubscribe on = new ImSubscribe();
		on.setSubchannelId(13);
		on.setSubscribed(true);
		ContentStore.saveSubscribes(app, Arrays.asList(off, on));
		MainActivity a = main();
		// 11 off by choice, 12 on by default, 13 on by choice
		assertEquals(Arrays.asList("爱情", "科幻"), tabs(pager(open(a, 2))));
	}
}

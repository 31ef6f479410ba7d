/*
 * Drives the user page under Robolectric, end to end. Each test first seeds storage through
 * ContentStore, DownloadDao or shared preferences. It then opens MainActivity and clicks the
 * avatar to bring up UserFragment, and works its lists, title bar actions, action modes and
 * dialogs by clicking. Assertions cover the intents started, the text shown and what storage holds
 * afterwards. setUp puts the channel JSON into the cross-process preferences before every test,
 * and the subscription and channel checks read from it. Every helper that clicks then idles the
 * main looper, so posted work and dialogs settle before the next assertion.
 */
package cn.sylevan.video.client;

import static cn.sylevan.TestHelpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.nostra13.universalimageloader.utils.StorageUtils;

import cn.sylevan.video.client.db.DownloadDao;
import cn.sylevan.video.client.db.ResultCacheDao;
import cn.sylevan.video.client.domain.DownloadVideo;
import cn.sylevan.video.client.domain.EnvData;
import cn.sylevan.video.client.domain.ImFavoriteItem;
import cn.sylevan.video.client.domain.ImHistoryItem;
import cn.sylevan.video.client.domain.ImSubscribe;
import cn.sylevan.video.client.util.ContentStore;
import cn.sylevan.video.client.widget.LoadingDialog;

/** The user page as the side menu opens it in MainActivity: history, favorites, subscriptions, settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class UserPagesTest {

	/** /v4/channels as Splash stores it. */
	static final String CHANNELS = ("{'success':true,'channels':["
			+ "{'id':1,'name':'电影','icon':'','cover-type':1,'live':false,'sub-channels':["
			+ "{'id':11,'name':'动作','icon':'','default-subscribe':true},{'id':12,'name':'喜剧','icon':'','default-subscribe':false},"
			+ "{'id':13,'name':'爱情','icon':'','default-subscribe':false}]},"
			+ "{'id':2,'name':'电视剧','icon':'','cover-type':0,'live':false,'sub-channels':["
			+ "{'id':21,'name':'国产','icon':'','default-subscribe':true},{'id':22,'name':'美剧','icon':'','default-subscribe':true}]}]}")
			.replace('\'', '"');

	/**
	 * ctx and cross are set in setUp; main and user are set only by openUser, so clickAction and
	 * any use of user need openUser to have run first.
	 */
	Context ctx;
	SharedPreferences cross;
	MainActivity main;
	UserFragment user;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		// This is the cross-process preferences file the app reads its channel list from.
		cross = ctx.getSharedPreferences("PREF_CROSS_PROCESS", Context.MODE_MULTI_PROCESS);
		// commit writes synchronously, so the channels are stored before any activity is built.
		// Once the quotes are replaced, CHANNELS is JSON: channel 1 has sub-channels 11
		// (subscribed by default), 12 and 13, and channel 2 has 21 and 22, both subscribed by
		// default.
		cross.edit().putString("pref-channels", CHANNELS).commit();
	}

	static void idle() {
		// Runs every task queued on the main looper, so click handlers' posted work, fragment
		// transactions and dialog callbacks finish before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void openUser() {
		// setup() takes the activity through create, start, resume and visible, so its views exist
		// for the click below.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.imgAvatar).performClick();
		idle();
		// The avatar click swaps the content of layoutRoot, and the transaction only runs during
		// idle(), so the lookup has to come after it.
		user = (UserFragment) main.getSupportFragmentManager().findFragmentById(R.id.layoutRoot);
	}

	/** Title bar actions: 0 settings, 1 subscribe, 2 edit. */
	Intent clickAction(int index) {
		((ViewGroup) user.titleBar.getChildAt(2)).getChildAt(index).performClick();
		idle();
		// Robolectric records started intents instead of launching them; this returns and removes
		// the next one, so an action that starts nothing yields null.
		return shadowOf(main).getNextStartedActivity();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void menu(com.actionbarsherlock.view.ActionMode mode, int id) {
		// Runs the menu item's action as if the user had chosen it from the action mode's menu.
		mode.getMenu().performIdentifierAction(id, 0);
		idle();
	}

	static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Clicks the positive button of the most recently created dialog, which has to be an
		// AlertDialog, or the cast fails.
		idle();
	}

	static void tap(ListView list, int position) {
		// The row view is taken as the child at the same index, which holds only while the list is
		// unscrolled; the id passed is the position.
		list.performItemClick(list.getChildAt(position), position, position);
		idle();
	}

	static ImHistoryItem history(int i) {
		ImHistoryItem h = new ImHistoryItem();
		h.setTitle("片" + i);
		h.setImagePath("http://img.example/" + i + ".jpg");
		// historyTime grows by 60 per index, and lastPlayedTime by 1000, which orders the list.
		// For i = 3 the row shows episode 3 at 03:00 and sorts first.
		h.setHistoryTime(60 * i);
		h.setTotalTime(3600);
		h.setVideoId(i);
		h.setPlayingItemIndex(i);
		h.setLastPlayedTime(1000L * i);
		return h;
	}

	static ImFavoriteItem favorite(int i) {
		ImFavoriteItem f = new ImFavoriteItem();
		f.setId(i);
		f.setTitle("藏" + i);
		f.setImagePath("http://img.example/f" + i + ".jpg");
		f.setFavoriteTime(1000L * i);
		// videoId is 100 + i, so a launched intent shows which favorite was opened. For example,
		// favorite(1) has video 101.
		f.setVideoId(100 + i);
		return f;
	}

	@Test
	public void historyShowsPlaysAndDeletes() throws Exception {
		List<ImHistoryItem> items = new ArrayList<ImHistoryItem>();
		for (int i = 1; i <= 3; i++)
			items.add(history(i));
		// Only item 1 gets a source icon, so the newest row, item 3, tests the thumbnail without
		// one.
		items.get(0).setIconUrl("http://img.example/source.png");
		ContentStore.saveHistory(ctx, items);
		DownloadVideo done = new DownloadVideo();
		done.setVideoId(2);
		done.setItemIndex(2);
		done.setTotalProgress(100);
		done.setProgress(100);
		// A finished download, 100 of 100, for video 2 episode 2, matching history(2). Its row
		// should show the download label and play locally instead of opening the detail page.
		new DownloadDao(ctx).insert(done);
		openUser();

		ListView list = (ListView) user.historyFragment.getView().findViewById(R.id.listView);
		assertEquals(3, list.getChildCount());
		// Rows are newest first by lastPlayedTime, so children 0, 1 and 2 are videos 3, 2 and 1.
		View newest = list.getChildAt(0);
		assertEquals("片3", text(newest, R.id.lblTitle));
		assertEquals("上次观看至第3集03:00", text(newest, R.id.lblHistoryTime));
		// the thumbnail is asked for although the item has no source icon
		assertTrue(com.nostra13.universalimageloader.core.ImageLoader.getInstance()
				.getLoadingUriForView((ImageView) newest.findViewById(R.id.imageView)).startsWith("http://img.example/3.jpg"));
		// Child 1 is video 2, the one with the finished download.
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.lblDownloadVideo).getVisibility());

		// Tapping the downloaded row starts the player with the stored DownloadVideo.
		tap(list, 1);
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(CyberPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(2, ((DownloadVideo) play.getSerializableExtra("DownloadVideo")).getVideoId());
		// Video 3 has no download, so its row opens DetailActivity with videoId 3.
		tap(list, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(3, detail.getIntExtra("videoId", 0));

		// The edit action starts selection mode; from then on, taps select rows instead of opening
		// them.
		clickAction(2);
		tap(list, 0);
		assertEquals("已选择1项", user.historyFragment.actionMode.getTitle().toString());
		menu(user.historyFragment.actionMode, R.id.actionDelete);
		confirm();
		// The test waits until stored history drops from three to two before checking the list. By
		// then the action mode has ended and the title bar is shown again.
		waitFor(() -> ContentStore.loadHistory(ctx).size() == 2);
		assertNull(user.historyFragment.actionMode);
		assertEquals(2, list.getCount());
		assertEquals(View.VISIBLE, user.titleBar.getVisibility());

		// clear all
		clickAction(2);
		// Select-all followed by delete and confirm leaves no stored history and an empty list.
		menu(user.historyFragment.actionMode, R.id.actionSelectAll);
		menu(user.historyFragment.actionMode, R.id.actionDelete);
		confirm();
		waitFor(() -> ContentStore.loadHistory(ctx).isEmpty());
		assertEquals(0, list.getCount());
	}

	@Test
	public void favoritesShowOpenAndDelete() throws Exception {
		List<ImFavoriteItem> items = new ArrayList<ImFavoriteItem>();
		for (int i = 1; i <= 3; i++)
			items.add(favorite(i));
		ContentStore.saveFavorites(ctx, items);
		openUser();
		// The second child of the tab strip moves the pager to page 1, the favorites.
		user.tabStrip.getChildAt(1).performClick();
		idle();
		assertEquals(1, user.viewPager.getCurrentItem());

		ListView list = (ListView) user.favoriteFragment.getView().findViewById(R.id.listView);
		assertEquals(3, list.getCount());
		assertEquals("藏3", text(list.getChildAt(0), R.id.lblTitle));
		// Rows are newest first, 3, 2, 1, so row 2 is favorite(1) with video 101.
		tap(list, 2);
		assertEquals(101, shadowOf(main).getNextStartedActivity().getIntExtra("videoId", 0));

		// deleting with nothing selected only leaves the selection mode
		clickAction(2);
		// Edit mode is open with nothing selected.
		assertNotNull(user.favoriteFragment.actionMode);
		Dialog before = ShadowDialog.getLatestDialog();
		menu(user.favoriteFragment.actionMode, R.id.actionDelete);
		assertNull(user.favoriteFragment.actionMode);
		// With no selection, delete ends the action mode without creating a confirmation dialog,
		// so the latest dialog is the same one as before.
		assertEquals(before, ShadowDialog.getLatestDialog());

		clickAction(2);
		tap(list, 0);
		// This selects favorites 3 and 1, so after deletion only favorite 2, video 102, remains.
		tap(list, 2);
		menu(user.favoriteFragment.actionMode, R.id.actionDelete);
		confirm();
		waitFor(() -> ContentStore.loadFavorites(ctx).size() == 1);
		assertEquals(102, ContentStore.loadFavorites(ctx).get(0).getVideoId());
		assertEquals(1, list.getCount());
		assertNull(user.favoriteFragment.actionMode);
	}

	CheckBox box(ListView list, int position) {
		return (CheckBox) list.getChildAt(position).findViewById(R.id.checkBox);
	}

	@Test
	public void subscriptionsKeepOneAndSaveOnClose() {
		List<ImSubscribe> saved = new ArrayList<ImSubscribe>();
		ImSubscribe romance = new ImSubscribe();
		romance.setSubchannelId(13);
		romance.setSubscribed(false);
		saved.add(romance);
		// A saved choice for sub-channel 13, unsubscribed. It stays in the stored list after the
		// activity saves again.
		ContentStore.saveSubscribes(ctx, saved);
		openUser();
		org.robolectric.android.controller.ActivityController<SubscribeActivity> controller =
				Robolectric.buildActivity(SubscribeActivity.class, clickAction(1)).setup();
		SubscribeActivity subscribe = controller.get();
		ViewGroup tabs = (ViewGroup) subscribe.findViewById(R.id.layoutTabs);
		// One tab per channel in CHANNELS, channel 1 first.
		assertEquals(2, tabs.getChildCount());
		assertEquals("电影", text(tabs.getChildAt(0), R.id.button));
		ListView list = (ListView) subscribe.findViewById(R.id.listView);
		assertEquals(3, list.getChildCount());
		assertTrue(box(list, 0).isChecked());
		// Sub-channel 11 starts checked because it is a default; 12 starts unchecked.
		assertFalse(box(list, 1).isChecked());

		// rows bound again (scrolling) don't count again: the last one stays
		for (int i = 0; i < 3; i++) {
			// Rebinding the rows three times must not change how checked boxes are counted.
			subscribe.subChannelAdapter.notifyDataSetChanged();
			idle();
		}
		// Unchecking 11, the only checked box, is refused with a toast, and the box stays checked.
		box(list, 0).performClick();
		assertTrue(box(list, 0).isChecked());
		assertEquals("请至少订阅一个子频道", ShadowToast.getTextOfLatestToast());
		box(list, 1).performClick();
		// With 12 checked, 11 can now be unchecked.
		box(list, 0).performClick();
		assertFalse(box(list, 0).isChecked());

		tabs.getChildAt(1).performClick();
		idle();
		assertEquals("国产", text(list.getChildAt(0), R.id.lblTitle));
		// Channel 2's rows are 21 and 22, both checked by default.
		assertTrue(box(list, 0).isChecked() && box(list, 1).isChecked());
		box(list, 1).performClick();
		// After 22 is unchecked, 21 is the last one checked on this tab, so unchecking it is
		// refused.
		box(list, 0).performClick();
		assertTrue(box(list, 0).isChecked());

		// Choices are saved when the activity closes, so the activity is destroyed before reading
		// storage.
		controller.pause().stop().destroy();
		StringBuilder state = new StringBuilder();
		for (ImSubscribe s : ContentStore.loadSubscribes(ctx))
			state.append(s.getSubchannelId()).append(s.isSubscribed() ? "+" : "-");
		// The stored list keeps 13 from before, then 12, 11 and 22 in the order they were toggled.
		// 21 was left at its default and is absent.
		assertEquals("13-12+11-22-", state.toString());
		ChannelFragment channel = ChannelFragment.newInstance(1);
		main.switchContent(channel);
		idle();
		android.support.v4.view.ViewPager tabsPager = ChannelsTest.pager(channel);
		assertEquals(1, tabsPager.getAdapter().getCount());
		// Channel 1 now has a single sub-channel page, 12, the only one still subscribed.
		assertEquals("喜剧", tabsPager.getAdapter().getPageTitle(0));
	}

	void clickPref(SettingsActivity settings, String key) {
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey()))
				list.performItemClick(null, i, i);
		idle();
	}

	@Test
	public void settingsSaveShowClearAndCheck() throws Exception {
		openUser();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, clickAction(0)).setup().get();

		clickPref(settings, "prefEnable3G");
		assertTrue(cross.getBoolean("prefEnable3G", false));
		// Toggling 3G writes the flag to both the cross-process and the default preferences.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("prefEnable3G", false));

		clickPref(settings, "prefQuality");
		ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Picking the third entry of the quality dialog stores 3 as an int in the cross-process
		// preferences and shows that entry as the summary.
		choices.performItemClick(choices.getChildAt(2), 2, 2);
		idle();
		ListPreference quality = (ListPreference) settings.findPreference("prefQuality");
		assertEquals(3, cross.getInt("prefQuality", 0));
		assertEquals(quality.getEntries()[2], quality.getSummary());

		clickPref(settings, "prefDownloadPath");
		// The download path preference only shows the path as a dialog's message.
		assertEquals(EnvData.getDownloadPath(ctx), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());

		ResultCacheDao results = new ResultCacheDao(ctx);
		results.save("http://api.video.example:8080/v4/recommends", "{}");
		File images = new File(StorageUtils.getCacheDirectory(ctx), "image-cache");
		images.mkdirs();
		// Seeds all three caches the clear action should empty: a cached API result, a file in the
		// image cache and a file in the app cache directory.
		assertTrue(new File(images, "a").createNewFile() && new File(ctx.getCacheDir(), "b").createNewFile());
		clickPref(settings, "prefClearCache");
		confirm();
		// Confirming runs the clearing; the toast marks the end of it.
		waitFor(() -> "缓存已清除".equals(ShadowToast.getTextOfLatestToast()));
		Dialog progress = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 1);
		// The last dialog shown is the loading dialog, and it has been dismissed.
		assertTrue(progress instanceof LoadingDialog && !progress.isShowing());
		assertNull(results.loadJson("http://api.video.example:8080/v4/recommends"));
		assertFalse(new File(images, "a").exists() || new File(ctx.getCacheDir(), "b").exists());

		clickPref(settings, "prefAbout");
		Intent aboutIntent = shadowOf(settings).getNextStartedActivity();
		// The settings activity only records the About intent, so the test builds AboutActivity
		// from it.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, aboutIntent).setup().get();
		assertEquals("1.0", text(about.getWindow().getDecorView(), R.id.lblVersionName));

		clickPref(settings, "prefCheckUpdate");
		assertEquals("目前已经是最新版", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		// Checking for updates ends in a dialog saying the app is up to date, and the preference
		// is enabled again afterwards.
		assertTrue(settings.findPreference("prefCheckUpdate").isEnabled());

		Dialog update = ShadowDialog.getLatestDialog();
		clickPref(settings, "prefFeedback");
		// Feedback opens a new dialog, distinct from the update one and still showing.
		assertTrue(ShadowDialog.getLatestDialog() != update && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void storageRules() {
		List<ImHistoryItem> history = new ArrayList<ImHistoryItem>();
		List<ImFavoriteItem> favorites = new ArrayList<ImFavoriteItem>();
		for (int i = 1; i <= 25; i++) {
			history.add(history(i));
			favorites.add(favorite(i));
		}
		ContentStore.saveHistory(ctx, history);
		ContentStore.saveFavorites(ctx, favorites);
		List<ImHistoryItem> keptHistory = ContentStore.loadHistory(ctx);
		List<ImFavoriteItem> keptFavorites = ContentStore.loadFavorites(ctx);
		// Storage keeps 20 items: of 25 saved, the first five are dropped. History holds videos 6
		// to 25 in order, and favorites start at 106.
		assertEquals(20, keptHistory.size());
		assertEquals(6, keptHistory.get(0).getVideoId());
		assertEquals(25, keptHistory.get(19).getVideoId());
		assertEquals(20, keptFavorites.size());
		assertEquals(106, keptFavorites.get(0).getVideoId());

		// subscriptions: defaults until a choice is saved
		assertTrue(ContentStore.loadSubscribes(ctx).isEmpty());
		assertTrue(ContentStore.findChannelById(ctx, 1).getSubChannels().get(0).isDefaultSubscribed());
		List<ImSubscribe> subscribes = new ArrayList<ImSubscribe>();
		ImSubscribe s = new ImSubscribe();
		s.setSubchannelId(12);
		s.setSubscribed(true);
		subscribes.add(s);
		ContentStore.saveSubscribes(ctx, subscribes);
		assertEquals(12, ContentStore.loadSubscribes(ctx).get(0).getSubchannelId());
		assertTrue(ContentStore.loadSubscribes(ctx).get(0).isSubscribed());
	}
}

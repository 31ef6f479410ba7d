/*
 * Drives DownloadActivity, its downloading and done tabs, and the detail, main and player screens
 * that lead into them, all under Robolectric against the servers that StandIns.start brings up.
 * Each test starts screens from intents. Downloads then run in the DownloadManager singleton. The
 * tests check the outcome through DownloadDao records, the files under EnvData.getDownloadPath and
 * rows rendered by the tabs' adapters. Several tests disable the manager before adding a download,
 * so the task stays queued long enough for taps to pause and resume it. setUp clears cached static
 * instances and tearDown shuts the manager down, so no state carries from one test to the next.
 */
package cn.sylevan.video.client;

import static cn.sylevan.video.client.DetailActivityTest.dialog;
import static cn.sylevan.TestHelpers.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionMode;
import com.download.sdk.core.DownloadManager;
import com.download.sdk.core.task.listener.DownloadEvent;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import cn.sylevan.lua.LuaManager;
import cn.sylevan.video.client.db.DatabaseHelper;
import cn.sylevan.video.client.db.DownloadDao;
import cn.sylevan.video.client.domain.DownloadVideo;
import cn.sylevan.video.client.domain.EnvData;
import standin.StandIns;

/** The download jobs with the stand-in servers up: the episodes of video 250 are 40000-byte mp4 files. */
@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

	/**
	 * The Robolectric application serves as the Context for the DAO, the manager, the connectivity
	 * service and broadcasts.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		// Clearing these statics makes the next getInstance or first use build a fresh LuaManager,
		// database helper and fragment DAO for this test's application.
		ReflectionHelpers.setStaticField(LuaManager.class, "instance", null);
		ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
		ReflectionHelpers.setStaticField(AbstractVideoListFragment.class, "downloadDao", null);
	}

	@After
	public void tearDown() {
		// getInstance returns one shared manager, so shutting it down here ends this test's tasks
		// before the next test adds its own.
		DownloadManager.getInstance(app).shutdown();
	}

	private void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks the given type as the active, connected network in the shadow service; the
		// broadcast below is what lets registered receivers react to the change.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private DownloadDao dao() {
		// A new DAO on each call, so the polls inside waitFor read the database as it stands at
		// that moment.
		return new DownloadDao(app);
	}

	private static DownloadActivity start(Intent intent) {
		return Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
	}

	/** Episode n of video 250 at quality 1 as DetailActivity.startDownload hands it over. */
	private DownloadActivity download(int n, String url) {
		DownloadVideo video = new DownloadVideo();
		video.setVideoId(250);
		video.setVideoName("长安十二时辰 第" + n + "集");
		video.setItemIndex(n);
		video.setVideoSourceId(1);
		video.setVideoQuality(1);
		// The media URL is also the key that getTask(url) looks tasks up by in the later tests.
		video.setPath(url);
		video.setFileExtension(".mp4");
		Bundle bundle = new Bundle();
		bundle.putSerializable("downloadVideo", video);
		// The activity receives the video as a Serializable under "downloadVideo" inside a Bundle
		// stored as the "bundle" extra.
		return start(new Intent().putExtra("bundle", bundle));
	}

	private static String status(AbstractVideoListFragment list, int row) {
		// Downloading rows show their state text in the lblSpeed view.
		return text(list, row, R.id.lblSpeed);
	}

	private static String text(AbstractVideoListFragment list, int row, int id) {
		// Passing null as convertView inflates a fresh row each time, so a poll sees the adapter's
		// current data rather than a reused view.
		return ((TextView) list.adapter.getView(row, null, list.listView).findViewById(id)).getText().toString();
	}

	private static byte[] fetch(String url, String range) throws Exception {
		URLConnection c = new URL(url).openConnection();
		// A value such as "bytes=10000-" asks for everything from offset 10000 on, which is 30000
		// bytes of a 40000-byte episode.
		c.setRequestProperty("Range", range);
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}

	/** Jobs 1 and 3: two qualities downloaded from the detail screen, not added twice, played offline. */
	@Test
	public void downloadsFromTheDetailScreenOnceAndPlaysOffline() throws Exception {
		DetailActivityTest.scriptsUpdated();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DetailActivity d = DetailActivityTest.open(250);
		// Two passes: item 1 first, on mobile data with the prompt confirmed, then item 0 after
		// switching to Wi-Fi. count is 2 - item, so 1 finished record is expected after the first
		// pass and 2 after the second.
		for (int item = 1; item >= 0; item--) {
			d.findViewById(R.id.btnDownload).performClick();
			if (item == 1) // on mobile data it asks first
				dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(() -> dialog().getListView() != null && dialog().getListView().getCount() == 2);
			shadowOf(dialog()).clickOnItem(item);
			// Starting the DownloadActivity from the intent that DetailActivity fired is what adds
			// and begins the download.
			start(shadowOf(d).getNextStartedActivity());
			int count = 2 - item;
			waitFor(() -> dao().queryFinished().size() == count);
			// Switching here means the second pass asks nothing on mobile data.
			network(ConnectivityManager.TYPE_WIFI);
		}
		for (DownloadVideo video : dao().queryFinished()) {
			// Both qualities come from the same page, so both records keep that page as their
			// original path.
			assertEquals("http://site.example/v/250-1.html", video.getOriginalPath());
			assertEquals(40000, new File(video.getLocalPath()).length());
			assertEquals(new File(EnvData.getDownloadPath(app), video.getKey() + ".mp4").getPath(), video.getLocalPath());
		}

		// the same again: asked to confirm, then shown in the done tab, not added twice
		d.findViewById(R.id.btnDownload).performClick();
		waitFor(() -> dialog().getListView() != null && dialog().getListView().getCount() == 2);
		shadowOf(dialog()).clickOnItem(1);
		assertEquals(d.getString(R.string.detail_prompt_msg), shadowOf(dialog()).getMessage().toString());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the confirm click so that the activity start is recorded before
		// it is read.
		shadowOf(Looper.getMainLooper()).idle();
		DownloadActivity a = start(shadowOf(d).getNextStartedActivity());
		// An already downloaded video opens the screen on page 1, the done tab.
		assertEquals(1, a.pager.getCurrentItem());
		// Still two records: the repeated request added none.
		assertEquals(2, dao().queryAll().size());

		DownloadListFragment done = a.downloadedFragment;
		assertEquals(2, done.adapter.getCount());
		android.widget.ImageView icon = done.adapter.getView(0, null, done.listView).findViewById(R.id.imgVideoSource);
		// The source icon is loaded asynchronously, so the test waits for it.
		waitFor(() -> icon.getDrawable() != null);
		done.listView.performItemClick(null, 0, 0);
		ActivityController<CyberPlayerActivity> player = Robolectric.buildActivity(CyberPlayerActivity.class, shadowOf(a).getNextStartedActivity()).setup();
		assertEquals(CyberPlayerActivity.PlayMode.OFFLINE, player.get().playMode);
		PlaybackTest.close(player);
	}

	/** Job 2: a tap pauses and resumes (by Range from the bytes on disk); a URL that fails shows so. */
	@Test
	public void downloadingTabPausesResumesByRangeAndShowsAFailure() throws Exception {
		DownloadManager manager = DownloadManager.getInstance(app);
		// With the manager disabled the task stays queued, so each tap below toggles between
		// paused and waiting.
		manager.setEnabled(false);
		String url = "http://media.example/250-3/mp4-1-1.mp4";
		File file = new File(EnvData.getDownloadPath(app), "250131.mp4");
		file.getParentFile().mkdirs();
		// Pre-writes 10000 zero bytes at the episode's download path. The asserts further down
		// show that the resumed download keeps them and appends the rest from offset 10000.
		Files.write(file.toPath(), new byte[10000]);
		DownloadActivity a = download(3, url);
		assertTrue(((TextView) a.findViewById(R.id.txtDosage)).getText().toString().startsWith("总空间："));
		DownloadingFragment list = a.downloadingFragment;
		waitFor(() -> "等待中".equals(status(list, 0)));
		assertEquals("长安十二时辰 第3集", text(list, 0, R.id.lblTitle));
		list.listView.performItemClick(null, 0, 0);
		waitFor(() -> "已暂停".equals(status(list, 0)));
		list.listView.performItemClick(null, 0, 0);
		waitFor(() -> "等待中".equals(status(list, 0)));
		// Enabling the manager lets the queued task run; the row leaves the downloading list once
		// it finishes.
		manager.setEnabled(true);
		waitFor(() -> list.videos.isEmpty());
		byte[] bytes = Files.readAllBytes(file.toPath());
		assertArrayEquals(new byte[10000], Arrays.copyOf(bytes, 10000));
		assertArrayEquals(fetch(url, "bytes=10000-"), Arrays.copyOfRange(bytes, 10000, bytes.length));
		assertEquals(100, dao().find(250, 3, 1, 1).getProgress());

		// The manager is enabled by now, so this download runs at once and its URL fails.
		DownloadingFragment failing = download(4, "http://media.example/250-4/mp4-9-1.mp4").downloadingFragment;
		waitFor(() -> "下载异常".equals(status(failing, 0)));
		assertEquals(4, dao().find(250, 4, 1, 1).getState());
	}

	/** Job 4: select all in the done tab, delete, confirm: records, tasks and files are gone. */
	@Test
	public void deleteRemovesTheSelectedRecordsTasksAndFiles() throws Exception {
		String[] urls = { "http://media.example/250-5/mp4-1-1.mp4", "http://media.example/250-6/mp4-1-1.mp4" };
		download(5, urls[0]);
		download(6, urls[1]);
		waitFor(() -> dao().queryFinished().size() == 2);
		// An empty intent adds no download; both tabs load their rows from the database.
		DownloadActivity a = start(new Intent());
		DownloadListFragment done = a.downloadedFragment;
		// The action mode's title counts the selected rows: two after select all.
		assertEquals("已选择2项", deleteAll(a).getTitle().toString());
		waitFor(() -> dao().queryAll().isEmpty() && !done.isSelectionMode());
		for (String url : urls)
			assertNull(DownloadManager.getInstance(app).getTask(url));
		assertEquals(0, new File(EnvData.getDownloadPath(app)).list().length);
	}

	/** In the done tab: edit, select all, delete, confirm; the delete then runs in the background. */
	private static ActionMode deleteAll(DownloadActivity a) {
		// Tab child 1 is the done tab.
		a.tabLayout.getChildAt(1).performClick();
		// The title bar's action buttons are read from a private field; child 0 is edit.
		android.view.ViewGroup actions = ReflectionHelpers.getField(a.findViewById(R.id.titleBar), "actionsLayout");
		actions.getChildAt(0).performClick(); // edit
		ActionMode mode = a.downloadedFragment.actionMode;
		// The callback is called directly with the menu's items, which is the same path a tap on
		// each item takes.
		ActionMode.Callback callback = ReflectionHelpers.getField(a.downloadedFragment, "actionModeCallback");
		callback.onActionItemClicked(mode, mode.getMenu().findItem(R.id.actionSelectAll));
		callback.onActionItemClicked(mode, mode.getMenu().findItem(R.id.actionDelete));
		// The confirm button starts the delete in the background, so callers have to wait for its
		// result.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return mode;
	}

	/** Selection mode left (back or done) while the delete runs: the delete still ends. */
	@Test
	public void deleteEndsAfterSelectionModeIsLeft() throws Exception {
		download(10, "http://media.example/250-10/mp4-1-1.mp4");
		waitFor(() -> dao().queryFinished().size() == 1);
		DownloadActivity a = start(new Intent());
		DownloadListFragment done = a.downloadedFragment;
		// Leaves selection mode right after confirming, while the delete may still be running.
		deleteAll(a).finish();
		// A null progressDialog shows that the delete's completion ran even with selection mode
		// already gone.
		waitFor(() -> dao().queryAll().isEmpty() && done.progressDialog == null);
		assertFalse(done.isSelectionMode());
	}

	/** The screen closed while the delete runs in the background: records and files still go. */
	@Test
	public void deleteEndsAfterTheScreenIsClosed() throws Exception {
		download(11, "http://media.example/250-11/mp4-1-1.mp4");
		waitFor(() -> dao().queryFinished().size() == 1);
		ActivityController<DownloadActivity> screen = Robolectric.buildActivity(DownloadActivity.class, new Intent()).setup();
		DownloadListFragment done = screen.get().downloadedFragment;
		List<Runnable> background = new ArrayList<Runnable>();
		// AsyncTask background work is collected into the list instead of run, so the screen can
		// be destroyed before the delete's background part starts.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		deleteAll(screen.get());
		waitFor(() -> done.videos.isEmpty()); // the rows are gone, the delete waits for its thread
		screen.pause().stop().destroy();
		// Runs the held background work only after the screen is destroyed.
		background.forEach(Runnable::run);
		// Runs the main-thread work that the background part posted, with no screen left to
		// receive it.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dao().queryAll().isEmpty());
		assertEquals(0, new File(EnvData.getDownloadPath(app)).list().length);
	}

	/** Job 5: the app's start sets the manager up; paused downloads stay paused on mobile data, resume on Wi-Fi. */
	@Test
	public void pausedDownloadsResumeOnWifi() throws Exception {
		DownloadManager.getInstance(app).setEnabled(false);
		DownloadingFragment list = download(7, "http://media.example/250-7/mp4-1-1.mp4").downloadingFragment;
		waitFor(() -> "等待中".equals(status(list, 0)));
		list.listView.performItemClick(null, 0, 0);
		waitFor(() -> "已暂停".equals(status(list, 0)));
		// The fromSplash extra starts MainActivity as the app's start does, which sets the manager
		// up.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("fromSplash", true)).setup();
		network(ConnectivityManager.TYPE_MOBILE);
		// Gives any background reaction to the mobile-data broadcast time to appear before the row
		// is checked.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已暂停", status(list, 0));
		network(ConnectivityManager.TYPE_WIFI);
		// The Wi-Fi broadcast resumes the paused task, and the finished row leaves the list.
		waitFor(() -> list.videos.isEmpty());
		assertEquals(40000, new File(dao().find(250, 7, 1, 1).getLocalPath()).length());
		main.destroy(); // stops the app's media proxy
	}

	/** A paused download that resumeAll finished while no download screen listened shows in the done tab. */
	@Test
	public void downloadFinishedWithoutTheScreenShowsAsDone() throws Exception {
		DownloadManager.getInstance(app).setEnabled(false);
		String url = "http://media.example/250-8/mp4-1-1.mp4";
		DownloadingFragment list = download(8, url).downloadingFragment;
		waitFor(() -> "等待中".equals(status(list, 0)));
		list.listView.performItemClick(null, 0, 0);
		waitFor(() -> "已暂停".equals(status(list, 0)));
		DownloadManager.getInstance(app).shutdown(); // the app's exit: the screen's listener goes with it
		// After shutdown, getInstance hands back a manager with no screen listener attached.
		DownloadManager manager = DownloadManager.getInstance(app);
		manager.resumeAll();
		// No screen listens now, so the test polls the task's own state.
		waitFor(() -> manager.getTask(url).state == DownloadEvent.STATE_FINISHED);
		DownloadActivity a = start(new Intent());
		// A screen opened afterwards builds its lists from the database: nothing is downloading,
		// and the episode shows as done.
		assertEquals(0, a.downloadingFragment.adapter.getCount());
		DownloadListFragment done = a.downloadedFragment;
		assertEquals("长安十二时辰 第8集", text(done, 0, R.id.lblLoadedTitle));
		assertEquals(40000, new File(done.videos.get(0).getLocalPath()).length());
	}

	/** A download screen that was closed takes no more download events. */
	@Test
	public void closedScreenTakesNoMoreEvents() throws Exception {
		// Disabled, so the queued task is still in both screens' lists when the second screen
		// opens.
		DownloadManager.getInstance(app).setEnabled(false);
		DownloadingFragment open = download(9, "http://media.example/250-9/mp4-1-1.mp4").downloadingFragment;
		ActivityController<DownloadActivity> closed = Robolectric.buildActivity(DownloadActivity.class, new Intent()).setup();
		DownloadingFragment gone = closed.get().downloadingFragment;
		// Destroyed before the manager is enabled, so only the open screen should take the finish
		// event.
		closed.pause().stop().destroy();
		DownloadManager.getInstance(app).setEnabled(true);
		waitFor(() -> open.videos.isEmpty());
		// Runs any posted events, so a delivery to the closed screen would already show in its
		// list.
		shadowOf(Looper.getMainLooper()).idle();
		// The closed screen still holds its one row: the finish event never reached it.
		assertEquals(1, gone.videos.size());
	}

	/** After a rotation the edit action starts selecting in the list the screen shows (the pager's restored page). */
	@Test
	public void editAfterRotationSelectsInTheShownList() throws Exception {
		ActivityController<DownloadActivity> controller = Robolectric.buildActivity(DownloadActivity.class, new Intent()).setup();
		// recreate destroys and rebuilds the activity as a rotation does, with its fragments and
		// the pager's page restored.
		controller.recreate();
		DownloadActivity a = controller.get();
		a.tabLayout.getChildAt(1).performClick();
		android.view.ViewGroup actions = ReflectionHelpers.getField(a.findViewById(R.id.titleBar), "actionsLayout");
		actions.getChildAt(0).performClick(); // edit
		assertTrue(a.downloadedFragment.isSelectionMode());
		// The fragment put in selection mode is the one whose view sits in the rebuilt pager, the
		// one the screen shows.
		assertSame(a.pager, a.downloadedFragment.getView().getParent());
	}
}

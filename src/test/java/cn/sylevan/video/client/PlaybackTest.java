package cn.sylevan.video.client;

import static cn.sylevan.TestHelpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.net.Uri;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import http.server.core.HttpServer;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.ac.ict.decryproxy.service.DecryService;
import cn.sylevan.lua.LuaManager;
import cn.sylevan.lua.LuaResult;
import cn.sylevan.player.media.MVideoView;
import cn.sylevan.player.media.NativeVideoPlayer;
import cn.sylevan.player.proxy.ProxyServer;
import cn.sylevan.player.proxy.StreamInfo;
import cn.sylevan.video.client.domain.DownloadVideo;
import cn.sylevan.video.client.domain.ImHistoryItem;
import cn.sylevan.video.client.util.ContentStore;
import standin.StandIns;

/**
 * The full-screen player as the app starts it, with what the app runs beside it (the scripts brought up to
 * date, the media proxy, the decrypting proxy) and the stand-ins up: the engine stand-in plays what it is given.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	static final String PAGE = "http://site.example/v/101-1.html"; // mp4 and flv in 1, 2; m3u8 in 2, 3; 150 s
	static final String REFERER_PAGE = "http://site.example/v/201-1.html"; // mp4 in 1; m3u8 in 1, 2; 100 s

	final List<ActivityController<?>> screens = new ArrayList<>();
	ProxyServer proxy;
	ServiceController<DecryService> decry;

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		ReflectionHelpers.setStaticField(LuaManager.class, "instance", null);
		// the engine's player is one per JVM: one an earlier test class left playing would pass start's wait at once
		NativeVideoPlayer.clearInstance();
		LuaManager lua = LuaManager.getInstance(RuntimeEnvironment.getApplication());
		lua.init();
		// The scripts are brought up to date before any screen resolves a page with them.
		lua.checkUpdates(new DefaultHttpClient());
		proxy = new ProxyServer(RuntimeEnvironment.getApplication());
		decry = Robolectric.buildService(DecryService.class).create();
	}

	@After
	public void tearDown() throws InterruptedException {
		// Screens are closed first. Each close waits for its player's worker to end, so the next
		// test starts with no player running.
		closeScreens();
		proxy.stop();
		decry.destroy();
	}

	/** Lets this many seconds pass on the clock, one by one as the player reports them, then takes its report. */
	static void play(CyberPlayerActivity a, int seconds) throws InterruptedException {
		// The player's worker thread, whose looper carries the position reports.
		HandlerThread worker = ReflectionHelpers.getField(ReflectionHelpers.getField(a.videoView, "mPlayer"), "mWorkerThread");
		for (int i = 0; i < seconds; i++) {
			// Moving the clock one second at a time makes the player report each second before the
			// next one passes.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// The worker is settled once its next task is due later than now.
			waitFor(() -> shadowOf(worker.getLooper()).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
		}
		// Unless playback stopped, the bar has caught up with the player's position.
		waitFor(() -> !a.videoView.isPlaying() || a.positionBar.getProgress() == a.videoView.getCurrentPosition());
	}

	/** The player started as the app starts it, once it plays (or has given up). */
	CyberPlayerActivity start(Intent intent) throws InterruptedException {
		CyberPlayerActivity a = open(intent);
		// Any of the three outcomes ends the wait. Otherwise a start that fails would run to the
		// timeout.
		waitFor(() -> a.videoView.isPlaying() || a.isFinishing() || ShadowToast.getLatestToast() != null);
		return a;
	}

	CyberPlayerActivity open(Intent intent) {
		// The player class is set here, so intents built with only extras or a data URI still open
		// it.
		intent.setClass(RuntimeEnvironment.getApplication(), CyberPlayerActivity.class);
		ActivityController<CyberPlayerActivity> c = Robolectric.buildActivity(CyberPlayerActivity.class, intent).setup();
		// Kept so tearDown closes it.
		screens.add(c);
		return c.get();
	}

	/** Closes the screens opened, as leaving them does, and waits for their players to close. */
	void closeScreens() throws InterruptedException {
		for (ActivityController<?> c : screens) {
			close(c);
		}
		screens.clear();
	}

	/** Closes a player screen as leaving it does and waits for its player to close: the engine's player is one for the whole JVM. */
	static void close(ActivityController<?> c) throws InterruptedException {
		// The worker is read before destroy, while the screen still holds its player.
		Thread worker = ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(c.get(), "videoView"), "mPlayer"), "mWorkerThread");
		c.pause().stop().destroy();
		waitFor(() -> !worker.isAlive());
	}

	/** The channels as the splash screen saved them: a film channel and a live one. */
	static void savedChannels() {
		RuntimeEnvironment.getApplication().getSharedPreferences("PREF_CROSS_PROCESS", 0).edit().putString("pref-channels",
				"{\"success\":true,\"channels\":[{\"id\":2,\"name\":\"电视剧\",\"icon\":\"\",\"cover-type\":1,\"live\":false,"
				+ "\"sub-channels\":[]},{\"id\":4,\"name\":\"直播\",\"icon\":\"\",\"cover-type\":0,\"live\":true,\"sub-channels\":[]}]}").commit();
	}

	/** The path the player was given. */
	static String playing(CyberPlayerActivity a) {
		return playing(a.videoView);
	}

	static String playing(MVideoView v) {
		return ReflectionHelpers.getField(ReflectionHelpers.getField(v, "mPlayer"), "mCurrentPlayPath");
	}

	static void drag(SeekBar bar, int to) {
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		// The change is wrapped in start and stop tracking so the listener sees it as a user's
		// drag.
		l.onStartTrackingTouch(bar);
		bar.setProgress(to);
		l.onStopTrackingTouch(bar);
	}

	/** Job 1: a page URL resolved and its first segment played, with its controls. */
	@Test
	public void playsPageUrl() throws Exception {
		CyberPlayerActivity a = start(new Intent().putExtra("video-page-url", PAGE));
		assertEquals("http://media.example/101-1/mp4-1-1.mp4", playing(a));
		// This is the first segment's 60 s, not the page's 150 s.
		assertEquals(60, a.videoView.getDuration());
		assertEquals(60, a.positionBar.getMax());
		assertEquals(View.GONE, a.bufferProgress.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.lblSourceType).getVisibility());
		assertTrue(a.controllerHolder.isShown());

		play(a, 5);
		assertEquals(5, a.positionBar.getProgress());
		assertEquals("00:05", a.timeView.getText().toString());
		assertEquals("01:00", a.durationView.getText().toString());
		assertFalse("hidden 3 s after it started", a.controllerHolder.isShown());
		a.videoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(a.controllerHolder.isShown());

		a.findViewById(R.id.btnPlayPause).performClick();
		waitFor(() -> !a.videoView.isPlaying());
		// While paused, ten more seconds leave the position at 5.
		play(a, 10);
		assertEquals(5, a.videoView.getCurrentPosition());
		a.findViewById(R.id.btnPlayPause).performClick();
		waitFor(() -> a.videoView.isPlaying());

		drag(a.positionBar, 30);
		play(a, 2);
		// The drag to 30 plus 2 s of play gives 32.
		assertEquals(32, a.positionBar.getProgress());
		a.findViewById(R.id.btnFastRewind).performClick();
		assertEquals(0, a.videoView.getCurrentPosition());
		a.findViewById(R.id.btnFastForward).performClick();
		// Fast forward goes to the end, 60, so the screen then finishes.
		assertEquals(60, a.videoView.getCurrentPosition());
		waitFor(a::isFinishing); // played to its end
	}

	/** Job 4: a downloaded file plays, its history is saved, and the next start resumes there; a file URI plays too. */
	@Test
	public void playsDownloadedFile() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "101-1.mp4");
		// At 20000 bytes for 10 s, the media runs at 2000 bytes a second.
		Files.write(file.toPath(), new byte[20000]); // 10 s at the media's bitrate
		DownloadVideo video = new DownloadVideo();
		video.setVideoId(101);
		video.setVideoName("城南旧事");
		video.setPicUrl("http://images.example/cover/101.png");
		video.setLocalPath(file.getPath());
		video.setOriginalPath(PAGE);
		Intent intent = new Intent().putExtra("DownloadVideo", video);

		CyberPlayerActivity a = start(intent);
		assertEquals("离线", ((TextView) a.findViewById(R.id.lblSourceType)).getText().toString());
		play(a, 4);
		ImHistoryItem saved = ContentStore.findHistoryByVideoId(a, 101);
		// 4 s were played of a 10 s file, and the page URL is the one set as the video's original
		// path.
		assertEquals(Arrays.asList(4, 10, PAGE), Arrays.asList(saved.getHistoryTime(), saved.getTotalTime(), saved.getPageUrl()));
		closeScreens();

		CyberPlayerActivity b = start(intent);
		assertEquals(4, b.videoView.getCurrentPosition());

		closeScreens();
		// A file URI is played by its path as given.
		assertEquals(file.getPath(), playing(start(new Intent().setData(Uri.fromFile(file)))));
		closeScreens();
		file.delete();
		// After the file is gone, the same intent gives the message and no playback.
		CyberPlayerActivity c = start(intent);
		assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
		assertFalse(c.videoView.isPlaying());
	}

	/** Job 2: by video id only, the service gives the first episode's page, played through the proxy with its headers. */
	@Test
	public void playsByVideoId() throws Exception {
		savedChannels();
		CyberPlayerActivity a = start(new Intent().putExtra("video-id", 201).putExtra("video-name", "山海情"));
		// This segment comes with headers, so it plays through the media proxy.
		assertTrue(playing(a), playing(a).startsWith("http://127.0.0.1:10195/media/proxy?json="));
		assertEquals(100, a.videoView.getDuration()); // the m3u8 playlist read through the proxy, with the Referer
	}

	/** Job 3: a live channel plays through the decrypting proxy on this machine, without the seek row. */
	@Test
	public void playsLiveChannel() throws Exception {
		savedChannels();
		CyberPlayerActivity a = start(new Intent().putExtra("video-id", 401).putExtra("video-isLive", true));
		assertEquals("http://127.0.0.1:28082/decry/proxy?dest=127.0.0.1/live/401.m3u8", playing(a));
		assertTrue(a.videoView.isPlaying());
		assertEquals(0, a.videoView.getDuration());
		assertEquals(View.GONE, a.findViewById(R.id.controlLayout).getVisibility());
		assertEquals("直播", ((TextView) a.findViewById(R.id.lblSourceType)).getText().toString());
	}

	/** A page the resolver can't read, and a stream that can't be read (the media proxy down): message, then closed. */
	@Test
	public void cannotPlayShowsMessageAndCloses() throws Exception {
		CyberPlayerActivity a = start(new Intent().putExtra("video-page-url", "http://site.example/v/301-1.html"));
		assertEquals("无法播放该视频（错误802）", ShadowToast.getTextOfLatestToast());
		// The message shows first. The screen closes only after the main clock moves 2 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(a.isFinishing());

		proxy.stop();
		ShadowToast.reset();
		CyberPlayerActivity b = start(new Intent().putExtra("video-page-url", REFERER_PAGE));
		assertEquals("无法播放该视频（错误0）", ShadowToast.getTextOfLatestToast());
		// When the message shows, the screen is still open.
		assertFalse(b.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(b.isFinishing());
	}

	/** The first quality in the sort order wins, then m3u8, mp4, flv in it (none of them: the message); only a segment with headers goes through the proxy. */
	@Test
	public void formatQualityAndProxyChoice() throws Exception {
		CyberPlayerActivity a = open(new Intent());
		// The task is fed resolver results by hand, with no page fetched.
		CyberPlayerActivity.LoadResolverTask task = a.new LoadResolverTask(a);
		// Set so the proxied stream carries this page as its page URL.
		ReflectionHelpers.setField(task, "videoUrl", REFERER_PAGE);
		task.onResolved(new LuaResult(new JSONObject("{errorcode:0,result:["
				+ "{format:m3u8,mid:2,segs:[{l:0,t:150,url:'http://media.example/101-1/m3u8-2.m3u8'}]},"
				+ "{format:flv,mid:1,segs:[{l:120000,t:60,url:'http://media.example/101-1/flv-1-1.flv'}]}]}")));
		// flv wins although m3u8 is listed first: its mid 1 sorts before m3u8's mid 2, and quality
		// is chosen before format.
		waitFor(() -> "http://media.example/101-1/flv-1-1.flv".equals(playing(a)));
		task.onResolved(new LuaResult(new JSONObject("{errorcode:0,result:["
				+ "{format:mp4,mid:1,segs:[{l:200000,t:100,url:'http://media.example/201-1/mp4-1-1.mp4'}]},"
				+ "{format:m3u8,mid:1,headers:{Referer:'" + REFERER_PAGE + "'},"
				+ "segs:[{l:0,t:100,url:'http://media.example/201-1/m3u8-1.m3u8'}]}]}")));
		// At the same mid, m3u8 is chosen over mp4. Its headers send it through the proxy.
		waitFor(() -> playing(a).startsWith("http://127.0.0.1:10195/"));
		StreamInfo info = new StreamInfo(Uri.parse(playing(a)).getQueryParameter("json"));
		assertEquals(Arrays.asList("http://media.example/201-1/m3u8-1.m3u8", REFERER_PAGE, "{Referer=" + REFERER_PAGE + "}"),
				Arrays.asList(info.getStreamUrl(), info.getPageUrl(), String.valueOf(info.getHeaders())));
		task.onResolved(new LuaResult(new JSONObject("{errorcode:0,result:["
				+ "{format:f4v,mid:1,segs:[{l:200000,t:100,url:'http://media.example/201-1/f4v-1-1.f4v'}]}]}")));
		// f4v is the only format given and it is not one of those chosen, so the message shows.
		assertEquals("无法播放该视频（错误802）", ShadowToast.getTextOfLatestToast());
	}

	/** History within 5 s of its end starts the video over. */
	@Test
	public void historyNearTheEndStartsOver() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "101-1.mp4");
		Files.write(file.toPath(), new byte[20000]);
		ImHistoryItem item = new ImHistoryItem();
		item.setVideoId(101);
		item.setTitle("城南旧事");
		item.setImagePath("http://images.example/cover/101.png");
		item.setTotalTime(10);
		// This history is 4 s from a 10 s end, within 5 s, so playback starts at 0.
		item.setHistoryTime(6);
		ContentStore.saveHistory(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(item)));
		DownloadVideo video = new DownloadVideo();
		video.setVideoId(101);
		video.setLocalPath(file.getPath());
		CyberPlayerActivity a = start(new Intent().putExtra("DownloadVideo", video));
		assertEquals(0, a.videoView.getCurrentPosition());
	}

	/** Job 5: when the stream of the detail screen's embedded player fails, its error listener ends playback with the message. */
	@Test
	public void detailScreenPlayerFailureEndsPlayback() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("PREF_CROSS_PROCESS", 0).edit().putBoolean("prefEnable3G", true).commit();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("videoId", 201);
		ActivityController<DetailActivity> c = Robolectric.buildActivity(DetailActivity.class, intent).setup();
		screens.add(c);
		DetailActivity d = c.get();
		waitFor(() -> d.detail != null);
		proxy.stop(); // 201's stream goes through it
		d.findViewById(R.id.btnPlay).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("无法播放该视频（错误0）", ShadowToast.getTextOfLatestToast());
		assertTrue(playing(d.videoView).startsWith("http://127.0.0.1:10195/media/proxy?json="));
		// After the failure, the overlay is back over the player.
		assertEquals(View.VISIBLE, d.overlayView.getVisibility());
		assertFalse(d.videoView.isPlaying());
	}

	/** A stream fails and another is started before the failure is shown: the new one plays, with no message. */
	@Test
	public void failureOfTheStreamLeftIsNotShown() throws Exception {
		CyberPlayerActivity a = open(new Intent());
		Handler events = ReflectionHelpers.getField(NativeVideoPlayer.getInstance(), "mHandler");
		a.videoView.start("http://media.example/101-9/mp4-1-1.mp4", 0); // no such episode
		// The wait ends once the error event is queued, before it is handled, and the next stream
		// starts behind it.
		for (long end = System.currentTimeMillis() + 20000; !events.hasMessages(NativeVideoPlayer.ON_ERROR); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
		a.videoView.start("http://media.example/101-1/mp4-1-1.mp4", 0);
		CountDownLatch started = new CountDownLatch(1); // the worker has reset the player and started the new stream
		HandlerThread worker = ReflectionHelpers.getField(ReflectionHelpers.getField(a.videoView, "mPlayer"), "mWorkerThread");
		// This runs only after the worker has handled the start posted before it.
		new Handler(worker.getLooper()).post(started::countDown);
		started.await();

		waitFor(() -> a.videoView.isPlaying());
		// The first stream's queued error showed no toast.
		assertNull(ShadowToast.getLatestToast());
	}

	/** A video at the P2P engine's local address (127.0.0.1:8131) plays, and the buffering sign goes. */
	@Test
	public void playsFromTheLocalP2pAddress() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getDir("p2p", 0);
		Files.write(new File(dir, "101-1.mp4").toPath(), new byte[20000]); // 10 s at the media's bitrate
		HttpServer p2p = new HttpServer(8131, dir);
		try {
			CyberPlayerActivity a = open(new Intent());
			a.videoView.start("http://127.0.0.1:8131/101-1.mp4", 0);
			waitFor(() -> a.videoView.isPlaying());
			assertEquals(10, a.videoView.getDuration());
			waitFor(() -> a.bufferProgress.getVisibility() == View.GONE);
		} finally {
			// Stopped in finally so port 8131 is free for later tests.
			p2p.stop();
		}
	}

	/** With hardware decoding, a file the platform's player can't open: the error is shown instead of a silent wait. */
	@Test
	public void hardwareDecodingOpenFailureIsShown() throws Exception {
		CyberPlayerActivity a = open(new Intent());
		// true turns on hardware decoding, which opens the file with the platform's player.
		a.videoView.setDecodeMode(true);
		a.videoView.start("/no/such/video.mp4", 0);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("无法播放该视频（错误0）", ShadowToast.getTextOfLatestToast());
	}
}

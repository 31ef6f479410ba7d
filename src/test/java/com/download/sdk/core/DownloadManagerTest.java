package com.download.sdk.core;

import static com.download.sdk.core.task.listener.DownloadEvent.*;
import static org.junit.Assert.*;

import android.app.Application;

import com.download.sdk.core.task.listener.DownloadEvent;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The download manager's rules against a local HTTP server that honours Range. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadManagerTest {

	private final byte[] body = new byte[1 << 20];
	private final List<String> ranges = new CopyOnWriteArrayList<>();
	private final List<DownloadEvent> events = new CopyOnWriteArrayList<>();
	private final CountDownLatch gate = new CountDownLatch(1);
	private HttpServer server;
	private DownloadManager manager;
	private String base;
	private File dir;

	@Before
	public void setUp() throws Exception {
		new java.util.Random(7).nextBytes(body);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The first whole-file answer stops at half until the gate opens; a Range answer sends the rest.
		server.createContext("/video.mp4", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			ranges.add(String.valueOf(range));
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			if (range != null)
				exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
			exchange.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
			try (OutputStream out = exchange.getResponseBody()) {
				if (range == null) {
					out.write(body, 0, body.length / 2);
					out.flush();
					gate.await(10, TimeUnit.SECONDS);
				}
				out.write(body, range == null ? body.length / 2 : from, body.length - Math.max(from, body.length / 2));
			} catch (Exception closedByPause) {
			}
		});
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool()); // two downloads wait at the gate at once
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dl");
		manager = DownloadManager.getInstance(RuntimeEnvironment.getApplication());
		manager.setDownloadPath(dir.getPath());
		manager.registerListener(event -> events.add(event) && false);
	}

	@After
	public void tearDown() {
		gate.countDown();
		manager.shutdown();
		server.stop(0);
	}

	private DownloadEvent await(int state) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (DownloadEvent event : events)
				if (event.getState() == state)
					return event;
			Thread.sleep(50);
		}
		throw new AssertionError("no event " + state + " in " + states());
	}

	private List<Integer> states() {
		List<Integer> states = new ArrayList<>();
		for (DownloadEvent event : events)
			if (states.isEmpty() || states.get(states.size() - 1) != event.getState())
				states.add(event.getState());
		return states;
	}

	@Test
	public void pausedTaskResumesByRangeFromTheBytesOnDiskThenDeleteRemovesTheFile() throws Exception {
		String url = base + "/video.mp4";
		manager.addTask(url, null, "a.mp4", 2);
		while (manager.getTask(url).downloadLength < body.length / 2)
			Thread.sleep(20);
		manager.pauseTask(url);
		gate.countDown();
		DownloadEvent paused = await(STATE_PAUSED);
		File file = new File(dir, "a.mp4");
		assertEquals(file.length(), paused.getDownloadLength());
		assertTrue(paused.getProgress() >= 50 && paused.getProgress() < 100);

		events.clear();
		manager.startTask(url, 0);
		DownloadEvent done = await(STATE_FINISHED);
		assertEquals(Arrays.asList("null", "bytes=" + paused.getDownloadLength() + "-"), ranges);
		assertEquals(Arrays.asList(STATE_WAITING, STATE_STARTED, STATE_RESUMED, STATE_PROGRESS, STATE_FINISHED), states());
		assertEquals(100, done.getProgress());
		assertEquals(body.length, done.getTotalLength());
		assertArrayEquals(body, Files.readAllBytes(file.toPath()));

		manager.delete(url, true);
		assertFalse(file.exists());
		assertNull(manager.getTask(url));
	}

	@Test
	public void aBadStatusEndsInErrorAndTheTaskCanBeStartedAgain() throws Exception {
		String url = base + "/missing.mp4";
		manager.addTask(url, null, "b.mp4", 2);
		assertEquals(ERROR_HTTP_STATUS, await(STATE_ERROR).getErrorCode());
		events.clear();
		manager.startTask(url, 0);
		await(STATE_ERROR);
		assertEquals(Arrays.asList(STATE_WAITING, STATE_STARTED, STATE_ERROR), states());
	}

	private int count(int state) {
		int n = 0;
		for (DownloadEvent event : events)
			if (event.getState() == state)
				n++;
		return n;
	}

	private void awaitCount(int state, int n) throws InterruptedException {
		for (int i = 0; i < 200 && count(state) < n; i++)
			Thread.sleep(50);
		assertEquals(states().toString(), n, count(state));
	}

	@Test
	public void twoRunAtOnceHighestPriorityFirstAndStoppedTasksResumeAfterARestart() throws Exception {
		String[] urls = { base + "/video.mp4?a", base + "/video.mp4?b", base + "/video.mp4?c" };
		int[] priorities = { 1, 3, 2 };
		manager.setEnabled(false);
		for (int i = 0; i < 3; i++)
			manager.addTask(urls[i], null, i + ".mp4", priorities[i]);
		assertEquals(0, count(STATE_STARTED));
		manager.setEnabled(true);
		while (manager.getTask(urls[1]).downloadLength < body.length / 2 || manager.getTask(urls[2]).downloadLength < body.length / 2)
			Thread.sleep(20);
		assertEquals(STATE_WAITING, manager.getTask(urls[0]).state);
		manager.stopAll();
		gate.countDown();
		awaitCount(STATE_STOPPED, 3);

		manager.shutdown(); // as the app's exit; the next start finds the stored tasks
		manager = DownloadManager.getInstance(RuntimeEnvironment.getApplication());
		manager.registerListener(event -> events.add(event) && false);
		events.clear();
		manager.resumeAll();
		awaitCount(STATE_FINISHED, 3);
		assertEquals(2, count(STATE_RESUMED));
		for (int i = 0; i < 3; i++)
			assertArrayEquals(body, Files.readAllBytes(new File(dir, i + ".mp4").toPath()));
	}
}

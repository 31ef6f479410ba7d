/*
 * Tests device discovery, the remote controller and casting against standin.Device instances on
 * loopback addresses, then the wire rules of StatusClient and DeviceScanner against hand-made
 * sockets. Before each test wifi() fakes a connected Wi-Fi network from a DhcpInfo address and
 * mask, which the scanner turns into its broadcast address. Each test registers what it opens in
 * up, and down closes it all after the test, freeing the ports for the next one. Commands and
 * status polls go through StatusClient over TCP. Controller buttons are found by their label text,
 * and outcomes are read back by polling the device's status inside waitFor.
 */
package cn.sylevan.video.client;

import static cn.sylevan.TestHelpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.sylevan.lua.LuaManager;
import cn.sylevan.net.DeviceScanner;
import cn.sylevan.net.StatusClient;
import cn.sylevan.video.client.domain.ImDongle;
import cn.sylevan.player.proxy.ProxyServer;
import cn.sylevan.video.client.util.DongleStore;
import standin.Device;
import standin.StandIns;

/** Finding a device, remote control and casting, against the device stand-in; then the protocol's rules. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

	/**
	 * Devices, sockets and the proxy a test opens; down closes them after the test even when an
	 * assertion failed first.
	 */
	final List<AutoCloseable> up = new ArrayList<AutoCloseable>();
	final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void wifi() {
		wifi(0x0100007F, 0x000000FF); // 127.0.0.1/255.0.0.0, little-endian as DhcpInfo keeps them
	}

	@After
	public void down() throws Exception {
		for (AutoCloseable c : up) {
			c.close();
		}
	}

	/**
	 * Replaces both the DHCP info and the active network, so screens and the scanner see a
	 * connected Wi-Fi link; ClientLauncher calls it on a fresh instance for the same setup.
	 */
	void wifi(int ip, int mask) {
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = ip;
		dhcp.netmask = mask;
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED));
	}

	Device device(String ssid, String ip) throws Exception {
		// Registered in up so the device's sockets are closed after the test.
		Device d = Device.start(ssid, ip);
		up.add(d);
		return d;
	}

	static JSONObject status(String ip) {
		try {
			// Any failure becomes an AssertionError, so this can be called in the waitFor
			// conditions without declaring exceptions; the 3000 is the timeout passed to
			// StatusClient.
			return new StatusClient().getPlayerStatus(ip, 3000);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static JSONObject send(String ip, String json) throws Exception {
		// The request text may use single quotes because org.json's parser accepts them; the reply
		// string is parsed as one JSON object.
		return new JSONObject(new StatusClient().sendRequest(ip, new JSONObject(json), 3000));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int icon(View image) {
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	/** The view (a button wired by android:onClick) showing this text. */
	static View byText(View v, String text) {
		// Depth-first, children in order; only an exact match of the whole text counts, and the
		// first match wins.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = byText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static void click(Activity a, int textId) {
		// The label comes from the string resource, so the lookup follows the app's current text
		// for that control.
		byText(a.getWindow().getDecorView(), a.getString(textId)).performClick();
	}

	static View titleAction(Activity a) {
		// Relies on the title bar's child order: its third child holds the action view as its
		// first child.
		return ((ViewGroup) ((ViewGroup) a.findViewById(R.id.titleBar)).getChildAt(2)).getChildAt(0);
	}

	@Test
	public void scanListsTheDevicesAndSavesTheTappedOne() throws Exception {
		device("TV-Hall", "127.0.0.1");
		device("TV-Room", "127.0.0.2");
		ScanDevicesActivity scan = Robolectric.buildActivity(ScanDevicesActivity.class).setup().get();
		ListView list = scan.findViewById(R.id.lstDevices);
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(app.getString(R.string.device_list), text(scan, R.id.lblScanDevice));
		assertEquals(2, list.getAdapter().getCount());
		// Scan results come in no fixed order, so the row of TV-Room is located before clicking
		// it.
		int room = ((ImDongle) list.getAdapter().getItem(0)).getId().equals("TV-Room") ? 0 : 1;
		list.performItemClick(list.getAdapter().getView(room, null, list), room, room);

		ImDongle saved = DongleStore.loadDongle(app);
		assertEquals("TV-Room", saved.getId());
		assertEquals("127.0.0.2", saved.getIp());
		View row = list.getAdapter().getView(room, null, list);
		// The row is built again after saving, so it reflects the stored device with a check mark.
		assertEquals(R.drawable.ic_check_mark, icon(row.findViewById(R.id.imgIsConnect)));

		// The title bar action opens the controller and closes the scan screen.
		titleAction(scan).performClick();
		assertEquals(ControllerActivity.class.getName(),
				shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
		assertTrue(scan.isFinishing());
	}

	@Test
	public void controllerFollowsAndDrivesTheDevice() throws Exception {
		device("TV-Hall", "127.0.0.1");
		// The device is set playing video 201 from episode 1 directly, before the controller
		// opens, so the controller has a status to follow.
		send("127.0.0.1", "{'COMMAND':'PLAY_SERIES2','series_name':'山海情','image_url':'','video_id':201,"
				+ "'web_firm_id':1,'start_num':1,'position':0}");
		DongleStore.saveDongle(app, new ImDongle("TV-Hall", "127.0.0.1"));
		ControllerActivity c = Robolectric.buildActivity(ControllerActivity.class).setup().get();
		assertEquals("TV-Hall", text(c, R.id.lblDongleId));
		waitFor(() -> text(c, R.id.name).equals("山海情 - 第1集"));
		// The controller formats the duration in milliseconds as minutes and seconds: 100000 ms is
		// 100 s, shown as 01:40.
		assertEquals("01:40", text(c, R.id.lblPlayTotalTime));
		assertEquals(R.drawable.btn_pause_normal, icon(c.findViewById(R.id.imgPlayPause)));

		c.findViewById(R.id.imgPlayPause).performClick(); // pause
		waitFor(() -> icon(c.findViewById(R.id.imgPlayPause)) == R.drawable.btn_play_normal);
		assertFalse(status("127.0.0.1").getBoolean("playing"));

		click(c, R.string.ctrl_forward);
		// Positions are in milliseconds; one forward step is 60 seconds (the FF command carries
		// seconds 60), so from 0 it reaches at least 60000.
		waitFor(() -> status("127.0.0.1").optInt("current_position") >= 60000);
		click(c, R.string.ctrl_rewind);
		waitFor(() -> status("127.0.0.1").optInt("current_position") < 60000);

		// a seek by the bar goes on playing from there
		SeekBar bar = c.findViewById(R.id.barProgress);
		// The bar's progress is in milliseconds, so 30000 is the half-minute mark; stopping the
		// touch is what sends the seek.
		bar.setProgress(30000);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		waitFor(() -> status("127.0.0.1").optBoolean("playing"));
		assertTrue(status("127.0.0.1").getInt("current_position") >= 30000);
		waitFor(() -> icon(c.findViewById(R.id.imgPlayPause)) == R.drawable.btn_pause_normal);

		click(c, R.string.ctrl_vol_up);
		// Volume starts at 7 and moves one step per press, within the bar's maximum of 15.
		waitFor(() -> status("127.0.0.1").optInt("volume") == 8);
		click(c, R.string.ctrl_vol_down);
		waitFor(() -> status("127.0.0.1").optInt("volume") == 7);
		assertEquals(15, ((SeekBar) c.findViewById(R.id.barVolumeProgress)).getMax());

		click(c, R.string.ctrl_next);
		waitFor(() -> text(c, R.id.name).equals("山海情 - 第2集"));
		// Episode 2 is shorter, 50 seconds, so the total time changes with the episode.
		assertEquals("00:50", text(c, R.id.lblPlayTotalTime));
		click(c, R.string.ctrl_prev);
		waitFor(() -> text(c, R.id.name).equals("山海情 - 第1集"));
	}

	@Test
	public void noDeviceAnswering() throws Exception {
		ScanDevicesActivity scan = Robolectric.buildActivity(ScanDevicesActivity.class).setup().get();
		View empty = scan.findViewById(android.R.id.empty);
		View rescan = scan.findViewById(R.id.btnAfreshScan);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(app.getString(R.string.device_none), ((TextView) empty).getText().toString());
		assertEquals(View.VISIBLE, rescan.getVisibility());
		// Rescanning hides the empty view at once, shows the scanning label and starts the
		// animation while the scan runs.
		rescan.performClick();
		assertEquals(View.GONE, empty.getVisibility());
		assertEquals(app.getString(R.string.device_scanning), text(scan, R.id.lblScanDevice));
		assertTrue(((AnimationDrawable) scan.findViewById(R.id.imgScanAnimation).getBackground()).isRunning());

		// a scan that fails (the network goes down) ends as one that found none
		scan.deviceScanner = new DeviceScanner() {
			@Override
			public JSONArray scanDevices(Context context, int timeout) throws IOException {
				throw new IOException("network is unreachable");
			}
		};
		// The task runs on this thread; idling the main looper then delivers what it posted to the
		// screen.
		new ScanDevicesTask(scan).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(View.VISIBLE, rescan.getVisibility());

		// without a network the screen says so at once
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		scan = Robolectric.buildActivity(ScanDevicesActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, scan.findViewById(android.R.id.empty).getVisibility());

		// the controller of a saved device that is gone: its polls fail and no video shows
		DongleStore.saveDongle(app, new ImDongle("TV-Hall", "127.0.0.1"));
		ControllerActivity c = Robolectric.buildActivity(ControllerActivity.class).setup().get();
		// Advancing the looper lets the controller's scheduled polls start; the sleep gives the
		// failing connections time, and the second idle delivers their results.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("TV-Hall", text(c, R.id.lblDongleId));
		// A device that never answers leaves the title empty instead of showing a stale one.
		assertEquals("", text(c, R.id.name));
	}

	@Test
	public void castFromTheDetailScreen() throws Exception {
		StandIns.start();
		ReflectionHelpers.setStaticField(LuaManager.class, "instance", null);
		LuaManager lua = LuaManager.getInstance(app);
		lua.init();
		// The same start-up script update as DetailActivityTest.scriptsUpdated, done inline.
		lua.checkUpdates(new DefaultHttpClient());
		ProxyServer proxy = new ProxyServer(app);
		// ProxyServer is not AutoCloseable, so its stop method is registered through a method
		// reference.
		up.add(proxy::stop);
		DongleStore.saveDongle(app, new ImDongle("TV-Hall", "127.0.0.1"));
		DetailActivity d = Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("videoId", 201))
				.setup().get();
		// the detail as the service's info call gives it (that call is the detail screen's part of the stand-in)
		new DetailLoader(d, d, 0).onSuccess(new JSONObject("{'video':{'id':201,'name':'山海情','series-count':2,"
				+ "'sources':[{'id':1,'name':'示例视频'}],'series':[{'id':2011,'number':1,"
				+ "'web-page':'http://site.example/v/201-1.html'},{'id':2012,'number':2,"
				+ "'web-page':'http://site.example/v/201-2.html'}]},'pager':{'total':1}}"));
		d.findViewById(R.id.btnPlay).performClick();
		// Waits until the history holds at least 3 seconds played, giving the cast a position to
		// resume from.
		waitFor(() -> d.videoView.isPlaying() && d.history != null && d.history.getHistoryTime() >= 3);

		d.findViewById(R.id.btnCast).performClick(); // no device answers yet
		// No device listens yet, so the cast fails with a toast and local playback is left
		// running.
		waitFor(() -> "\u6295\u5C4F\u5931\u8D25".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(d.videoView.isPlaying());

		device("TV-Hall", "127.0.0.1");
		d.findViewById(R.id.btnCast).performClick();
		// The controller opens only after the device accepts the cast, so the started activity is
		// polled with peek before it is taken.
		waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
		assertEquals(ControllerActivity.class.getName(),
				shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		waitFor(() -> !d.videoView.isPlaying()); // the player's reset runs on its worker thread
		JSONObject s = status("127.0.0.1");
		assertEquals("山海情", s.getString("video_name"));
		assertEquals("第1集", s.getString("sub_title"));
		assertTrue(s.getBoolean("playing"));
		// History time is in seconds and the device's position in milliseconds: 3 seconds played
		// means at least 3000.
		assertTrue(s.getInt("current_position") >= d.history.getHistoryTime() * 1000);
	}

	// ---- the protocol's rules

	/** A peer on 127.0.0.1:16121 that keeps each line it gets and answers reply (null: closes without one). */
	List<JSONObject> peer(String reply) throws Exception {
		ServerSocket server = new ServerSocket();
		// Reuse is set before bind so a port still lingering from the previous test's socket can
		// be bound again.
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 16121));
		up.add(server);
		List<JSONObject> lines = new ArrayList<JSONObject>();
		// Accepts connections one at a time and reads a single line from each; replies go out on
		// the same connection.
		Thread t = new Thread(() -> {
			while (true) {
				try (Socket s = server.accept()) {
					String line = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")).readLine();
					assertTrue(line, line.startsWith("{"));
					synchronized (lines) {
						lines.add(new JSONObject(line));
					}
					if (reply != null) {
						// The extra line after the reply checks that the client reads only the
						// first line.
						s.getOutputStream().write((reply + "\nmore\n").getBytes("UTF-8"));
					}
				} catch (Exception e) {
					// Any failure, including accept throwing once down closes the server socket,
					// ends the loop and the thread.
					return;
				}
			}
		});
		// Daemon, so a thread blocked in accept does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
		return lines;
	}

	@Test
	public void statusClientSendsOneLineAndReadsOne() throws Exception {
		List<JSONObject> lines = peer("{\"success\":true}");
		// The reply comes back as the first line alone, without the trailing extra line the peer
		// wrote.
		assertEquals("{\"success\":true}",
				new StatusClient().sendRequest("127.0.0.1", new JSONObject().put("name", "山海情"), 3000));
		assertEquals("山海情", lines.get(0).getString("name"));
	}

	@Test
	public void deviceClosingWithoutReplyGivesNoStatus() throws Exception {
		List<JSONObject> lines = peer(null);
		// A connection closed with no reply yields a null status instead of an exception.
		assertNull(new StatusClient().getPlayerStatus("127.0.0.1", 3000));
		// the controller's polls of it show nothing and go on
		DongleStore.saveDongle(app, new ImDongle("TV-Hall", "127.0.0.1"));
		ControllerActivity c = Robolectric.buildActivity(ControllerActivity.class).setup().get();
		// More than one line means the controller polled again after a failed poll, so polling
		// goes on.
		waitFor(() -> lines.size() > 1);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", text(c, R.id.name));
	}

	@Test
	public void eachControlSendsItsCommand() throws Exception {
		List<JSONObject> lines = peer("{\"success\":true}"); // to the status polls too: no status shows
		DongleStore.saveDongle(app, new ImDongle("TV-Hall", "127.0.0.1"));
		ControllerActivity c = Robolectric.buildActivity(ControllerActivity.class).setup().get();
		View playPause = c.findViewById(R.id.imgPlayPause);
		playPause.performClick();
		// The first press pauses, which shows the play icon; the second resumes.
		waitFor(() -> icon(playPause) == R.drawable.btn_play_normal); // paused: the play icon
		playPause.performClick();
		waitFor(() -> icon(playPause) == R.drawable.btn_pause_normal);
		click(c, R.string.ctrl_forward);
		click(c, R.string.ctrl_rewind);
		click(c, R.string.ctrl_vol_up);
		click(c, R.string.ctrl_vol_down);
		click(c, R.string.ctrl_prev);
		click(c, R.string.ctrl_next);
		SeekBar bar = c.findViewById(R.id.barProgress);
		// No real status arrives here, so the bar's maximum is set by hand to make 42000 a valid
		// progress.
		bar.setMax(100000);
		bar.setProgress(42000);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		// The expected commands are checked for membership, not order, since status polls
		// interleave with them in lines.
		String[] sent = { "{\"COMMAND\":\"PAUSE\"}", "{\"COMMAND\":\"RESUME\"}", "{\"COMMAND\":\"FF\",\"seconds\":60}",
				"{\"COMMAND\":\"FB\",\"seconds\":60}", "{\"COMMAND\":\"VOL_UP\"}", "{\"COMMAND\":\"VOL_DOWN\"}",
				"{\"COMMAND\":\"PLAY_PREVIOUS\"}", "{\"COMMAND\":\"PLAY_NEXT\"}",
				"{\"COMMAND\":\"SEEK_TO\",\"position\":42000}" };
		waitFor(() -> lines.size() >= sent.length);
		List<String> got = new ArrayList<String>();
		for (JSONObject line : lines) {
			got.add(line.toString());
		}
		for (String s : sent) {
			assertTrue(s + " in " + got, got.contains(s));
		}
	}

	@Test
	public void statusShowsOnTheController() throws Exception {
		// No device is saved; status objects are fed straight to the handler as a poll result
		// would be.
		ControllerActivity c = Robolectric.buildActivity(ControllerActivity.class).setup().get();
		JSONObject s = new JSONObject("{'video_name':'山海情','sub_title':'第2集','image_url':'','current_position':30000,"
				+ "'duration':100000,'max_volume':15,'volume':7,'playing':true,'has_previous':true}");
		// Message what 1 carries a status JSONObject to the controller's UI update.
		c.handler.obtainMessage(1, s).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("山海情 - 第2集", text(c, R.id.name));
		// 30000 ms is 30 seconds, shown as 00:30, while the bar takes the raw milliseconds.
		assertEquals("00:30", text(c, R.id.lblPlayTime));
		assertEquals(30000, c.progressBar.getProgress());
		assertEquals(7, c.volumeBar.getProgress());
		assertEquals(R.drawable.btn_pause_normal, icon(c.findViewById(R.id.imgPlayPause)));

		// no subtitle; paused; the volume bar keeps the first volume
		s.remove("sub_title");
		c.handler.obtainMessage(1, s.put("playing", false).put("volume", 3)).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("山海情", text(c, R.id.name));
		assertEquals(R.drawable.btn_play_normal, icon(c.findViewById(R.id.imgPlayPause)));
		// The volume bar keeps 7 after this status says 3, since it takes only the first volume
		// received.
		assertEquals(7, c.volumeBar.getProgress());

		// at the end: no title, the default cover
		c.handler.obtainMessage(1, s.put("current_position", 100000)).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", text(c, R.id.name));
		assertEquals(R.drawable.ic_controller_cover, icon(c.findViewById(R.id.imgCover)));
	}

	@Test
	public void scannerPingsTheSubnetBroadcastAndKeepsOneReplyPerSsid() throws Exception {
		wifi(0x0302017F, 0x0000FFFF); // 127.1.2.3/255.255.0.0: broadcast 127.1.255.255
		// Created unbound so address reuse can be set before bind.
		DatagramSocket tv = new DatagramSocket(null);
		tv.setReuseAddress(true);
		// Listens on the subnet broadcast address at port 16120, where the scanner's ping must
		// arrive.
		tv.bind(new InetSocketAddress(InetAddress.getByName("127.1.255.255"), 16120));
		up.add(tv);
		Thread t = new Thread(() -> {
			try {
				DatagramPacket ping = new DatagramPacket(new byte[64], 64);
				tv.receive(ping);
				assertEquals("[\"PING\"]", new String(ping.getData(), 0, ping.getLength(), "UTF-8"));
				// Of these five replies only two are kept: the first A, and B; the text that is
				// not JSON, the reply without an ssid and the second A are all dropped.
				for (String r : new String[] { "{'ssid':'A','ip':'1'}", "not json", "{'ip':'2'}",
						"{'ssid':'A','ip':'3'}", "{'ssid':'B','ip':'4'}" }) {
					tv.send(new DatagramPacket(r.getBytes(), r.length(), ping.getSocketAddress()));
				}
			} catch (Exception e) {
				// the scan finds nothing and fails below
			}
		});
		t.start();
		// Waits up to 1000 for replies, then returns what it kept in arrival order.
		JSONArray found = new DeviceScanner().scanDevices(app, 1000);
		assertEquals(2, found.length());
		assertEquals("1", found.getJSONObject(0).getString("ip"));
		assertEquals("B", found.getJSONObject(1).getString("ssid"));
	}
}

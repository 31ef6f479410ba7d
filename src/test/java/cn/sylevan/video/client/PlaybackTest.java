package cn.sylevan.video.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import cn.sylevan.lua.LuaManager;
import cn.sylevan.player.proxy.ProxyServer;
import standin.StandIns;

/** The full-screen player as the app starts it, on the engine stand-in, with the stand-in servers up. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	ProxyServer proxy;

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		ReflectionHelpers.setStaticField(LuaManager.class, "instance", null);
		LuaManager lua = LuaManager.getInstance(RuntimeEnvironment.getApplication());
		lua.init();
		lua.checkUpdates(new DefaultHttpClient());
		proxy = new ProxyServer(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		proxy.stop();
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean();) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static CyberPlayerActivity play(Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), CyberPlayerActivity.class);
		return Robolectric.buildActivity(CyberPlayerActivity.class, intent).setup().get();
	}

	@Test
	public void playsPageUrl() throws Exception {
		CyberPlayerActivity a = play(new Intent().putExtra("video-page-url", "http://site.example/v/101-1.html"));
		waitFor(() -> a.videoView.getDuration() > 0);
		assertEquals(60, a.videoView.getDuration());
		assertEquals(60, a.positionBar.getMax());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(() -> a.positionBar.getProgress() >= 5);
	}
}

/*
 * Drives the Lua program's main, video and auto screens through their widgets. Before each test,
 * StandIns.start() runs and LuaManager's static instance is cleared, so no test inherits another's
 * manager. The static helpers start, pick, dialog and enabled are shared with LuaProgramLauncher.
 * They rely on Robolectric's latest alert dialog and on waitFor polling until the list load,
 * script update or resolve shows in the views. Screens opened from the main screen are built from
 * the intent it last started.
 */
package cn.sylevan.lua;

import static cn.sylevan.TestHelpers.texts;
import static cn.sylevan.TestHelpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.PhoneVideoView;
import standin.StandIns;

/** The three screens of the Lua test program, driven as a user would, with the stand-in servers up. */
@RunWith(LuaProgramRunner.class)
@Config(shadows = PhoneVideoView.class)
public class ProgramTest {

	/**
	 * The first site's first video page; it must appear in the video info label and in the
	 * page-url extra.
	 */
	static final String PAGE = "http://site.example/v/101-1.html";
	static final String REFERER_PAGE = "http://site.example/v/201-1.html";

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		// Set by field name through reflection, so renaming LuaManager's instance field breaks
		// this reset.
		ReflectionHelpers.setStaticField(LuaManager.class, "instance", null);
	}

	static AlertDialog dialog() {
		// The latest dialog must be an android.app.AlertDialog, or the cast fails.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The main screen once its list is in and its script update done. */
	static MainActivity start() throws InterruptedException {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Both must hold: the test button is enabled once the list is in, and the update label is
		// gone once the script update is done.
		waitFor(() -> a.btnTest.isEnabled() && a.lblUpdate.getVisibility() == View.GONE);
		return a;
	}

	/** Picks the first site's video at this index and waits for the resolve. */
	static void pick(MainActivity a, int video) throws InterruptedException {
		a.btnTest.performClick();
		// The first dialog lists the sites (item 0 is the first site); the second, shown after
		// that click, lists its videos.
		shadowOf(dialog()).clickOnItem(0);
		shadowOf(dialog()).clickOnItem(video);
		waitFor(() -> a.lblTime.getText().length() > 0);
	}

	/**
	 * Encodes each row of buttons as 1 for enabled and 0 for disabled, with rows separated by
	 * commas. For example, three rows of enabled states (on,on,off), (on,on,off), (off,on,on) give
	 * "110,110,011".
	 */
	static String enabled(MainActivity a) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.buttons.length; i++) {
			for (int j = 0; j < a.buttons[i].length; j++) {
				sb.append(a.buttons[i][j].isEnabled() ? 1 : 0);
			}
			// The comma goes only between rows, never after the last one.
			sb.append(i < a.buttons.length - 1 ? "," : "");
		}
		return sb.toString();
	}

	@Test
	public void mainScreenResolvesPickedVideo() throws Exception {
		MainActivity a = start();
		pick(a, 0);
		// The time label must read 解析耗时, then one or more digits, then ms.
		assertTrue(a.lblTime.getText().toString().matches("解析耗时\\d+ms"));
		assertEquals("示例视频/城南旧事/" + PAGE, a.lblVideoInfo.getText().toString());
		assertEquals("110,110,011", enabled(a));
		a.buttons[0][1].performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(PAGE, next.getStringExtra("page-url"));

		// the clipboard entry, mp4 and flv asked for
		ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("url", REFERER_PAGE));
		// Unchecking m3u8 leaves mp4 and flv requested, as the three labels below show, and only
		// the first button enabled.
		a.chkM3u8.setChecked(false);
		// Index 4 is the clipboard entry, so the address just copied is the one resolved.
		pick(a, 4);
		assertEquals("示例视频/剪贴板中的地址/" + REFERER_PAGE, a.lblVideoInfo.getText().toString());
		assertEquals("已请求|已请求|未请求", a.labels[0].getText() + "|" + a.labels[1].getText() + "|" + a.labels[2].getText());
		assertEquals("100,000,000", enabled(a));
		// pasted again after copying another address: that address is resolved
		cm.setPrimaryClip(ClipData.newPlainText("url", PAGE));
		pick(a, 4);
		assertEquals("示例视频/剪贴板中的地址/" + PAGE, a.lblVideoInfo.getText().toString());

		a.findViewById(R.id.lblLuaVersion).performClick();
		// The version dialog lists each script with its version, one per line.
		assertEquals("main.lua: 2014061201\n", shadowOf(dialog()).getMessage().toString());
		assertEquals("检查更新", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void autoTestResolvesEveryVideo() throws Exception {
		MainActivity a = start();
		a.btnAutoTest.performClick();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AutoActivity auto = Robolectric.buildActivity(AutoActivity.class, shadowOf(a).getNextStartedActivity())
				.setup().get();
		TextView progress = auto.findViewById(R.id.lblProgress);
		waitFor(() -> progress.getText().toString().startsWith("测试: 4/4"));
		// The wait only checks the "4/4" prefix; this equality then pins the error, empty and slow
		// counters as well.
		assertEquals("测试: 4/4   错: 0   空: 1   慢: 0", progress.getText().toString());
		String shown = texts(auto.findViewById(R.id.layoutContent));
		assertTrue(shown, shown.startsWith("示例视频|\u2022 城南旧事|mp4|标清f|高清f|超清|"));
		assertTrue(shown, shown.contains("\u2022 山海情 第1集|mp4|标清hf|"));
		assertTrue(shown, shown.contains("\u2022 海上钢琴师|解析结果为空|"));
	}

	@Test
	public void videoScreenPlaysThroughProxy() throws Exception {
		MainActivity a = start();
		pick(a, 1);
		a.buttons[0][0].performClick();
		ActivityController<VideoActivity> c = Robolectric.buildActivity(VideoActivity.class,
				shadowOf(a).getNextStartedActivity()).setup();
		VideoActivity v = c.get();
		try {
			// The title joins site, video, segment and format with '/'.
			assertEquals("示例视频/山海情 第1集/第1段/mp4标清", v.getActionBar().getTitle().toString());
			assertEquals("第1段. http://media.example/201-1/mp4-1-1.mp4|第2段. http://media.example/201-1/mp4-1-2.mp4|",
					texts(v.findViewById(R.id.list)));
			waitFor(() -> v.videoView.isPlaying());
			// Runs three seconds of main-looper time so the periodic proxy, progress and buffer
			// labels get updated.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			assertEquals("Proxy: ON", v.lblProxy.getText().toString());
			assertEquals("Progress: 5%", v.lblProgress.getText().toString());
			assertEquals("Buffered: 100%", v.lblBuffer.getText().toString());

			// Tapping the second segment opens a dialog with four items.
			shadowOf((android.widget.ListView) v.findViewById(R.id.list)).performItemClick(1);
			assertEquals(4, shadowOf(dialog()).getItems().length);
		} finally {
			// Destroys in finally so the activity is torn down even if an assertion fails; the
			// check after it relies on that teardown.
			c.destroy();
		}
		// left while playing: the progress updates stop
		assertFalse(v.progressUpdateHandler.hasCallbacks(v.progressUpdateRunnable));
	}
}

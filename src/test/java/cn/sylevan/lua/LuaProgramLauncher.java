/*
 * Walks the Lua program through its screens in one run, reusing ProgramTest's start, pick and
 * dialog helpers, and after each step calls show, which prints the screen's texts and saves a PNG
 * of its view under target/screens. The steps share one MainActivity. The intents it starts are
 * what build the video and auto screens, and the version dialog is dismissed before the format
 * button is pressed. Every capture waits on waitFor or main-looper idling, so it comes after the
 * asynchronous work it shows.
 */
package cn.sylevan.lua;

import static cn.sylevan.TestHelpers.texts;
import static cn.sylevan.TestHelpers.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.PhoneVideoView;
import standin.StandIns;

/**
 * Starts the Lua test program (not a test: run it with -Dtest=LuaProgramLauncher): the stand-in servers up, the
 * launcher screen, a video picked and resolved, the version dialog, a format opened and played, the auto test.
 * Prints the texts each screen shows and writes a PNG of it to target/screens/.
 */
@RunWith(LuaProgramRunner.class)
@Config(shadows = PhoneVideoView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LuaProgramLauncher {

	static void show(String name, View root) throws Exception {
		System.out.println("== " + name + ": " + texts(root));
		// Runs posted main-thread work before drawing, so the bitmap includes it; the texts
		// printed above are read before this idle.
		shadowOf(Looper.getMainLooper()).idle();
		// The view must already have a size: createBitmap throws IllegalArgumentException for a
		// zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		new File("target/screens").mkdirs();
		try (OutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
			// PNG is lossless, so the quality argument of 100 has no effect here.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static void show(String name, Activity a) throws Exception {
		// The decor view takes in the whole window, not only the content layout.
		show(name, a.getWindow().getDecorView());
	}

	@Test
	public void launch() throws Exception {
		StandIns.start();
		MainActivity main = ProgramTest.start();
		show("1-main", main);
		// Index 1 is the second video of the first site.
		ProgramTest.pick(main, 1);
		show("2-main-resolved", main);
		main.findViewById(R.id.lblLuaVersion).performClick();
		Dialog versions = ShadowAlertDialog.getLatestAlertDialog();
		show("3-script-versions", versions.getWindow().getDecorView());
		versions.dismiss();

		main.buttons[0][0].performClick();
		VideoActivity video = Robolectric.buildActivity(VideoActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		// Waits for playback to start, then runs three seconds of main-looper time so the periodic
		// progress updates show in the capture.
		waitFor(() -> video.videoView.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		show("4-video", video);

		main.btnAutoTest.performClick();
		ProgramTest.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AutoActivity auto = Robolectric.buildActivity(AutoActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		TextView progress = auto.findViewById(R.id.lblProgress);
		// The \1 backreference makes this match only when both counts are equal, e.g. "测试: 4/4
		// ..." matches but "测试: 3/4 ..." does not.
		waitFor(() -> progress.getText().toString().matches("测试: (\\d+)/\\1 .*"));
		show("5-auto", auto);
	}
}

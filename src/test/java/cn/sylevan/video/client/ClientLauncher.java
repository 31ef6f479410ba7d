package cn.sylevan.video.client;

import static cn.sylevan.TestHelpers.texts;
import static cn.sylevan.TestHelpers.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.ac.ict.decryproxy.service.DecryService;

import standin.Device;
import standin.StandIns;

/**
 * Starts the client (not a test: run it with -Dtest=ClientLauncher): the stand-in servers up, the manifest's
 * launcher activity until the main screen shows, the disclaimer, home, side menu. Prints the texts each screen shows
 * and writes a PNG of it to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class ClientLauncher {

	/**
	 * The looper runs first so pending layout and posts take effect. The bitmap takes the root's
	 * laid-out size, and createBitmap throws on a width or height of 0.
	 */
	static void show(String name, View root) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== " + name + ": " + texts(root));
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// mkdirs is a no-op when the directory is already there.
		new File("target/screens").mkdirs();
		try (OutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void launch() throws Exception {
		StandIns.start();
		Device.start("TV-Hall", "127.0.0.1"); // the TV device on this machine, for the side menu's device button
		new DevicesTest().wifi(0x0100007F, 0x000000FF); // the phone on Wi-Fi: 127.0.0.1/255.0.0.0
		StartTest.APP = RuntimeEnvironment.getApplication();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		// The splash has finished its loading once it has stored the sources.
		waitFor(() -> splash.getSharedPreferences("PREF_CROSS_PROCESS", 0).contains("pref-sources"));
		show("1-splash", splash.getWindow().getDecorView());
		MainActivity main = StartTest.toMain(splash);
		// the decrypting proxy MainActivity asks for, started as the system would start it
		Robolectric.buildService(DecryService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
				.create().startCommand(0, 1);
		// The newest alert dialog, which at this point is the disclaimer MainActivity shows.
		Dialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
		show("2-disclaimer", disclaimer.getWindow().getDecorView());
		((android.app.AlertDialog) disclaimer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> StartTest.home(main).listView.getAdapter() != null);
		// Real time for background loads such as images, then main-looper time for what they post
		// back.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		show("3-home", main.getWindow().getDecorView());
		main.getSlidingMenu().showMenu();
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		show("4-side-menu", main.getWindow().getDecorView());
		main.getSlidingMenu().showContent();

		// the next launch shows the latest splash image that has started
		waitFor(() -> new File(main.getFilesDir(), "splash").list().length == 3);
		Thread.sleep(1000);
		// A second SplashActivity from the same launcher Intent, standing for the next launch.
		show("5-next-launch-splash", Robolectric.buildActivity(SplashActivity.class, launcher).setup().get().getWindow().getDecorView());
	}
}

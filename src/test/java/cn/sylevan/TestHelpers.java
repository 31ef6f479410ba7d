package cn.sylevan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

/** What every test class uses: waiting for a condition, and the texts a screen shows. */
public class TestHelpers {

	/** Runs the main looper, its clock 100 ms on each 20 ms step, until the condition holds (at most 20 s). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The condition is checked first, so one that already holds returns without any step; the
		// 20 s limit is wall-clock time.
		for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean();) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The real sleep lets background threads work; idleFor then runs the main-thread
			// messages due within the next 100 ms.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** A change to the catalog's data. */
	public interface CatalogEdit {
		void apply(JSONObject catalog) throws Exception;
	}

	/** Has the stand-ins answer from a copy of stubs/catalog.json that edit changed, until standin.catalog is cleared. */
	public static void useCatalog(CatalogEdit edit) throws Exception {
		JSONObject catalog = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/catalog.json")), "UTF-8"));
		edit.apply(catalog);
		File file = File.createTempFile("catalog", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), catalog.toString().getBytes("UTF-8"));
		System.setProperty("standin.catalog", file.getPath());
	}

	/** The texts of the views shown (not hidden, not laid out to no height), in order, each followed by "|". */
	public static String texts(View v) {
		// && binds before ||, so a view counts as empty when it is not VISIBLE, or when it is laid
		// out with zero height; a view not yet laid out is still read.
		if (v.getVisibility() != View.VISIBLE || v.isLaidOut() && v.getHeight() == 0) {
			return "";
		}
		if (v instanceof TextView) {
			// Buttons and other TextView subclasses end the walk here with their own text.
			return ((TextView) v).getText() + "|";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}
}

package cn.sylevan.video.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every layout of the client (src/main/res/layout, the widgets and the player view in them) inflates. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	@Test
	public void everyLayoutInflates() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LayoutInflater inflater = LayoutInflater.from(activity);
		String[] files = new File("src/main/res/layout").list();
		Arrays.sort(files);
		List<String> failed = new ArrayList<String>();
		for (String file : files) {
			String name = file.replace(".xml", "");
			int id = activity.getResources().getIdentifier(name, "layout", activity.getPackageName());
			try {
				assertTrue(inflater.inflate(id, new FrameLayout(activity), false) != null);
			} catch (Throwable e) {
				failed.add(name + ": " + e);
			}
		}
		assertTrue(files.length > 40);
		assertEquals("[]", failed.toString());
	}
}

/*
 * Stores two sources in preferences, builds a DetailActivity and swaps in a detail parsed from
 * inline JSON whose only source is the HTML one, then presses play. The intent it starts must
 * target BrowserActivity. That activity, built from the intent, shows the page URL in its label
 * and loads it. Its progress bar follows the progress reported through the WebView's
 * WebChromeClient.
 */
package cn.sylevan.video.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The in-app browser, opened by the detail screen for a source that plays in its web page. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

	static final String PAGE = "http://site.example/v/101-1.html";

	@Test
	public void htmlSourcePageOpensInBrowser() throws Exception {
		// the sources as the splash stores them: 1 embedded, 2 HTML
		RuntimeEnvironment.getApplication().getSharedPreferences("PREF_CROSS_PROCESS", 4).edit()
				.putString("pref-sources", "[{\"id\":1,\"name\":\"a\",\"icon\":\"\",\"play-mode\":0},"
						+ "{\"id\":2,\"name\":\"b\",\"icon\":\"\",\"play-mode\":1}]")
				.putBoolean("prefEnable3G", true).commit();
		DetailActivity detail = Robolectric
				.buildActivity(DetailActivity.class, new Intent().putExtra("videoId", 9901)).setup().get();
		// Replaces the detail after setup, so play uses this parsed detail whatever the activity
		// loaded itself.
		detail.detail = DetailActivity.parseDetail(detail, new JSONObject("{\"video\":{\"id\":9901,\"name\":\"v\","
				+ "\"sources\":[{\"id\":2,\"name\":\"b\"}],\"series\":[{\"id\":7,\"number\":1,\"web-page\":\"" + PAGE
				+ "\"}]},\"pager\":{\"total\":1}}"));
		// Source 2 is the one stored with play-mode 1.
		detail.sourceId = 2;
		detail.findViewById(R.id.btnPlay).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());

		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
		WebView web = (WebView) browser.findViewById(R.id.webView);
		assertEquals(PAGE, ((TextView) browser.findViewById(R.id.lblURL)).getText().toString());
		assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(View.VISIBLE, browser.progressBar.getVisibility());
		assertEquals(40, browser.progressBar.getProgress());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		// The bar is checked as gone only after a second of main-looper time has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, browser.progressBar.getVisibility());
	}
}

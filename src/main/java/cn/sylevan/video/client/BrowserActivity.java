/*
 * Shows one web page whose URL comes from the "url" intent extra. The URL is echoed in a label and
 * loaded into a WebView with wide viewport, JavaScript and DOM storage enabled, with page and
 * chrome callbacks going to BrowserWebViewClient and BrowserChromeClient. The WebView is paused,
 * resumed and destroyed along with the activity.
 */
package cn.sylevan.video.client;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class BrowserActivity extends Activity {

	private WebView webView;
	private TextView urlLabel;
	ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		urlLabel = (TextView) findViewById(R.id.lblURL);

		String url = getIntent().getStringExtra("url");
		urlLabel.setText(url);
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new BrowserWebViewClient(this));
		webView.loadUrl(url);
		webView.requestFocus();
		webView.setWebChromeClient(new BrowserChromeClient(this));
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPause() {
		super.onPause();
		// WebView.onPause and onResume exist only from Honeycomb on, so on older releases the page
		// keeps running while the activity is paused.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.onPause();
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is detached from its parent before destroy(); the cast assumes the layout
		// places it directly in a LinearLayout.
		if (webView != null) {
			LinearLayout parent = (LinearLayout) webView.getParent();
			if (parent != null) {
				parent.removeView(webView);
			}
			webView.destroy();
		}
	}
}

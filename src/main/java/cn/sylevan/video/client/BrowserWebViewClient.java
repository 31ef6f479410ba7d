package cn.sylevan.video.client;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps every page load inside this WebView instead of handing links to another app.
 */
class BrowserWebViewClient extends WebViewClient {

    final BrowserActivity activity;

    BrowserWebViewClient(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Links with the ifengvideoplayer scheme are swallowed, everything else loads in place
        if (!url.startsWith("ifengvideoplayer://")) {
            view.loadUrl(url);
        }
        // Returning true means the WebView does not load the URL itself, so ifengvideoplayer links
        // go nowhere.
        return true;
    }
}

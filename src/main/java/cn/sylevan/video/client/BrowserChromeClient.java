/*
 * Shows page-load progress in the owning BrowserActivity's progress bar. It makes the bar visible
 * and sets its value on every progress change, then schedules hiding once loading completes.
 */
package cn.sylevan.video.client;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class BrowserChromeClient extends WebChromeClient {

    final BrowserActivity owner;

    BrowserChromeClient(BrowserActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);

        owner.progressBar.setVisibility(View.VISIBLE);
        owner.progressBar.setProgress(newProgress);

        // At 100 the bar stays visible and full, and HideViewRunnable is posted on the WebView to
        // run 1000 ms later on the UI thread.
        if (newProgress == 100) {
            view.postDelayed(new HideViewRunnable(this), 1000L);
        }
    }
}

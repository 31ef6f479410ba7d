/*
 * Hides the progress bar of the owner reached through BrowserChromeClient, using GONE so the bar
 * frees its layout space.
 */
package cn.sylevan.video.client;

import android.view.View;

final class HideViewRunnable implements Runnable {
	HideViewRunnable(BrowserChromeClient holder) {
		this.holder = holder;
	}

	@Override
	public void run() {
		holder.owner.progressBar.setVisibility(View.GONE);
	}

	final BrowserChromeClient holder;
}

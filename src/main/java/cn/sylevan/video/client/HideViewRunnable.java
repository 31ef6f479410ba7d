package cn.sylevan.video.client;

/**
 * Hides the browser progress view.
 */
final class HideViewRunnable implements Runnable {
	HideViewRunnable(BrowserChromeClient holder) {
		this.holder = holder;
	}

	@Override
	public void run() {
		holder.owner.progressBar.setVisibility(8);
	}

	final BrowserChromeClient holder;
}

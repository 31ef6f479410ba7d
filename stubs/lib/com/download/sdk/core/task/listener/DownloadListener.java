// Stand-in for the download SDK's listener of task events.
package com.download.sdk.core.task.listener;

public interface DownloadListener {

	/** Returns true when the event is consumed: the listeners registered after this one don't get it. */
	boolean onDownloadStateChanged(DownloadEvent event);
}

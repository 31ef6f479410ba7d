// Stand-in for the download SDK's task: one URL downloaded to one file.
package com.download.sdk.core.task;

import java.io.File;
import java.util.Map;

import com.download.sdk.core.task.listener.DownloadEvent;

public class DownloadTask {

	/** Bytes per second over the last second of transfer, 0 when not transferring. */
	public volatile long speed;

	public final String url;
	public final Map<String, String> headers;
	public final File file;
	public int priority;
	public volatile int state = DownloadEvent.STATE_PAUSED;
	public volatile long totalLength = -1;
	public volatile long downloadLength;
	/** Set while a thread downloads it. */
	public boolean running;
	/** The state the running download is asked to end in (paused, stopped), or DELETED: end unheard. */
	public volatile int stopRequest;
	public static final int DELETED = Integer.MIN_VALUE;
	/** With DELETED: the file goes too. */
	public volatile boolean deleteFile;

	public DownloadTask(String url, Map<String, String> headers, File file, int priority) {
		this.url = url;
		this.headers = headers;
		this.file = file;
		this.priority = priority;
		downloadLength = file.length();
	}

	public int getProgress() {
		if (state == DownloadEvent.STATE_FINISHED)
			return 100;
		return totalLength > 0 ? (int) (downloadLength * 100 / totalLength) : 0;
	}
}

// Stand-in for the download SDK's task event: the task's state, progress and lengths when it changed.
package com.download.sdk.core.task.listener;

public class DownloadEvent {

	public static final int STATE_FINISHED = 0;
	public static final int STATE_WAITING = 1;
	public static final int STATE_STARTED = 2;
	public static final int STATE_CONNECTED = 3;
	/** Connected, going on from the bytes already on disk. */
	public static final int STATE_RESUMED = 4;
	public static final int STATE_PROGRESS = 5;
	/** Stopped with all the others (stopAll, shutdown). */
	public static final int STATE_STOPPED = 6;
	public static final int STATE_ERROR = -1;
	/** Paused by pauseTask. */
	public static final int STATE_PAUSED = -2;

	/** Error codes of STATE_ERROR. */
	public static final int ERROR_IO = -1;
	public static final int ERROR_HTTP_STATUS = -3;
	public static final int ERROR_NO_SPACE = -4;

	private final int state;
	private final String path;
	private final int progress;
	private final int errorCode;
	private final long totalLength;
	private final long downloadLength;

	public DownloadEvent(int state, String path, int progress, int errorCode, long totalLength, long downloadLength) {
		this.state = state;
		this.path = path;
		this.progress = progress;
		this.errorCode = errorCode;
		this.totalLength = totalLength;
		this.downloadLength = downloadLength;
	}

	public int getState() {
		return state;
	}

	/** The task's URL, the key it was added under. */
	public String getPath() {
		return path;
	}

	/** Percent done, 0 to 100. */
	public int getProgress() {
		return progress;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/** Bytes in the whole file, -1 while unknown. */
	public long getTotalLength() {
		return totalLength;
	}

	/** Bytes on disk. */
	public long getDownloadLength() {
		return downloadLength;
	}
}

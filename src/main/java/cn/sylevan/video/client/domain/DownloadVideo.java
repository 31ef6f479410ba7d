package cn.sylevan.video.client.domain;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A download record, one row of the "download" table (DownloadDao). The request headers the
 * stream needs are carried along but not stored.
 */
public class DownloadVideo implements Serializable {

	/**
	 * No serialVersionUID is declared, so adding or removing fields changes the computed one and
	 * older serialized copies fail to read.
	 */
	private int id;
	private int videoId;
	private String videoName;
	private long totalProgress; // progress at completion (100)
	private long progress;
	private String picUrl;
	private String score;
	private String actor;
	private String path; // the stream URL; the download manager knows the task by it
	private String originalPath; // the page URL the stream was resolved from
	private String localPath; // the file on disk
	private int videoQuality;
	private String videoSourceIcon;
	private int videoSourceId;
	private int lastPos; // play position
	private long downloadLength;
	private long totalLength;
	private int itemIndex;
	private int state; // 0 paused, 1 waiting, 2 downloading, 3 done, 4 error
	private String fileExtension; // with its dot, e.g. ".mp4"
	/**
	 * Starts empty, so getHeaders is non-null unless setHeaders is given null.
	 */
	private Map<String, String> headers = new HashMap<String, String>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getVideoId() {
		return videoId;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public long getTotalProgress() {
		return totalProgress;
	}

	public void setTotalProgress(long totalProgress) {
		this.totalProgress = totalProgress;
	}

	public long getProgress() {
		return progress;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getActor() {
		return actor;
	}

	public void setActor(String actor) {
		this.actor = actor;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getOriginalPath() {
		return originalPath;
	}

	public void setOriginalPath(String originalPath) {
		this.originalPath = originalPath;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public int getVideoQuality() {
		return videoQuality;
	}

	public void setVideoQuality(int videoQuality) {
		this.videoQuality = videoQuality;
	}

	public String getVideoSourceIcon() {
		return videoSourceIcon;
	}

	public void setVideoSourceIcon(String videoSourceIcon) {
		this.videoSourceIcon = videoSourceIcon;
	}

	public int getVideoSourceId() {
		return videoSourceId;
	}

	public void setVideoSourceId(int videoSourceId) {
		this.videoSourceId = videoSourceId;
	}

	public int getLastPos() {
		return lastPos;
	}

	public void setLastPos(int lastPos) {
		this.lastPos = lastPos;
	}

	public long getDownloadLength() {
		return downloadLength;
	}

	public void setDownloadLength(long downloadLength) {
		this.downloadLength = downloadLength;
	}

	public long getTotalLength() {
		return totalLength;
	}

	public void setTotalLength(long totalLength) {
		this.totalLength = totalLength;
	}

	public int getItemIndex() {
		return itemIndex;
	}

	public void setItemIndex(int itemIndex) {
		this.itemIndex = itemIndex;
	}

	public int getState() {
		return state;
	}

	/**
	 * No range check; values outside 0 to 4 are kept as given.
	 */
	public void setState(int state) {
		this.state = state;
	}

	public String getFileExtension() {
		return fileExtension;
	}

	public void setFileExtension(String fileExtension) {
		this.fileExtension = fileExtension;
	}

	/**
	 * Returns the live map, so changes through it alter this record.
	 */
	public Map<String, String> getHeaders() {
		return headers;
	}

	/**
	 * Stores the given map itself; the caller and this record share it afterwards.
	 */
	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	/**
	 * Joins videoId, source, episode and quality with no separators, as QualityChoiceListener
	 * builds it; it also names the downloaded file.
	 */
	public String getKey() {
		// For videoId 12, source 3, episode 4 and quality 1 the key is "12341".
		return new StringBuilder().append(videoId).append(videoSourceId).append(itemIndex)
				.append(videoQuality).toString();
	}

	/**
	 * Finished when the progress has reached the total progress, as DownloadDao.queryFinished
	 * reads it.
	 */
	public boolean isCompleted() {
		// Exact equality, so progress past totalProgress does not count; a record with both still
		// at 0 also reports completed.
		return progress == totalProgress;
	}
}

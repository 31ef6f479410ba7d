/*
 * Mutable bean for one playback-history entry: title, image and icon paths, times, video and
 * source ids, page URL, quality and the index of the item being played. The string constants hold
 * key names for most fields, but VIDEO_INDEX and LOCAL_PATH have no matching field here and
 * playingItemIndex has no key, so code that copies entries by these keys must handle those fields
 * itself.
 */
package cn.sylevan.video.client.domain;

public class ImHistoryItem {
	/**
	 * Most keys are hyphenated, but VIDEO_ID and SOURCE_ID are camelCase, so callers should use
	 * the constants instead of building key strings.
	 */
	public static final String ID = "id";
	public static final String HISTORY_TIME = "history-time";
	public static final String IMAGE_PATH = "image-path";
	public static final String TITLE = "title";
	public static final String TOTAL_TIME = "total-time";
	public static final String VIDEO_ID = "videoId";
	public static final String SOURCE_ID = "sourceId";
	public static final String ICON_URL = "icon-url";
	public static final String LAST_PLAYED_TIME = "last-played-time";
	/**
	 * 视频的播放界面地址
	 */
	public static final String PAGE_URL = "page-url";
	public static final String VIDEO_INDEX = "video-index";
	public static final String VIDEO_QUALITY = "video-quality";
	public static final String LOCAL_PATH = "local-path";

	/**
	 * Starts at -1, unlike the other int fields, which start at 0, so callers can test whether an
	 * index was ever set.
	 */
	private int playingItemIndex = -1;
	private int id;
	private int historyTime;
	private String imagePath;
	private String title;
	private int totalTime;
	private int videoId;
	private int sourceId;
	private String iconUrl;
	/**
	 * Kept as a long while historyTime and totalTime are ints.
	 */
	private long lastPlayedTime;
	private String pageUrl;
	/**
	 * Matches the VIDEO_QUALITY key; it defaults to 0 until set.
	 */
	private int videoQuality;

	public ImHistoryItem() {
	}

	public int getPlayingItemIndex() {
		return playingItemIndex;
	}

	public void setPlayingItemIndex(final int playingItemIndex) {
		this.playingItemIndex = playingItemIndex;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getHistoryTime() {
		return historyTime;
	}

	public void setHistoryTime(int historyTime) {
		this.historyTime = historyTime;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(int totalTime) {
		this.totalTime = totalTime;
	}

	public int getVideoId() {
		return videoId;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

	public int getSourceId() {
		return sourceId;
	}

	public void setSourceId(int sourceId) {
		this.sourceId = sourceId;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public long getLastPlayedTime() {
		return lastPlayedTime;
	}

	public void setLastPlayedTime(long lastPlayedTime) {
		this.lastPlayedTime = lastPlayedTime;
	}

	public String getPageUrl() {
		return this.pageUrl;
	}

	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}

	public int getVideoQuality() {
		return this.videoQuality;
	}

	public void setVideoQuality(int videoQuality) {
		this.videoQuality = videoQuality;
	}

}

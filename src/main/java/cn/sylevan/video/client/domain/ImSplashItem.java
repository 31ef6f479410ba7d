package cn.sylevan.video.client.domain;

/**
 * A splash image and the time from which it may be shown.
 */
public class ImSplashItem {

	private String imageUrl;
	private long startTime;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * No check against the current time is made here.
	 */
	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
}

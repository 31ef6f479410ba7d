/*
 * Holds one favorite video as plain mutable fields: the entry's own id, the id of the video, its
 * title and image path, and the time it was favorited.
 */
package cn.sylevan.video.client.domain;

/**
 * A favorite video, kept in "pref-favorite".
 */
public class ImFavoriteItem {

	private int id;
	/**
	 * Separate from id, so an entry's id need not equal the video's.
	 */
	private int videoId;
	private String title;
	private String imagePath;
	private long favoriteTime;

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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public long getFavoriteTime() {
		return favoriteTime;
	}

	public void setFavoriteTime(long favoriteTime) {
		this.favoriteTime = favoriteTime;
	}
}

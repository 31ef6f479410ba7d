/*
 * Mutable holder of a media file's properties and preview data; each setter stores its argument as
 * given, without checks, and a field never set keeps 0, 0.0 or null.
 */
package cn.sylevan.player.media.core;

/**
 * 预览时native层填入的媒体信息：画面尺寸、格式、码率、采样率、时长、标签和预览画面数据
 */
public class AdapterMediaInfo {
	private int width;
	private int height;
	private int stride;
	private int format;
	private int bitrate;
	private int samplingrate;
	private double duration;
	private String album;
	private String artist;
	private String title;
	private byte[] content;

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setStride(int stride) {
		this.stride = stride;
	}

	public void setFormat(int format) {
		this.format = format;
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	public void setSamplingrate(int samplingrate) {
		this.samplingrate = samplingrate;
	}

	public void setDuration(double duration) {
		this.duration = duration;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Keeps the caller's array itself, so later changes to that array show here.
	 */
	public void setContent(byte[] content) {
		this.content = content;
	}
}

package cn.sylevan.lua;

/**
 * One format and quality (mid) a resolve returned.
 */
public class VideoOption {

	private String format;
	private int quality;

	/**
	 * The mid argument is stored as the quality that getQuality returns.
	 */
	public VideoOption(String format, int mid) {
		this.format = format;
		this.quality = mid;
	}

	public String getFormat() {
		return format;
	}

	public int getQuality() {
		return quality;
	}
}

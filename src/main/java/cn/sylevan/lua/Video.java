package cn.sylevan.lua;

/**
 * A video of the test list: its name and page URL (paste:// stands for the clipboard).
 */
public class Video {

	private String name;
	private String url;

	public Video(String name, String url) {
		this.name = name;
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * The URL is the only field that can change after construction.
	 */
	public void setUrl(String url) {
		this.url = url;
	}
}

package cn.sylevan.lua;

import java.util.HashMap;
import java.util.Map;

/**
 * One segment of a resolved video: its length and time (keys l and t), stream URL and the HTTP headers to send.
 */
public class VideoSegment {

	private int length;
	private int time;
	private String url;
	/**
	 * Starts empty and is never null; callers fill it through getHeaders.
	 */
	private Map<String, String> headers = new HashMap<String, String>();

	public VideoSegment(int length, int time, String url) {
		this.length = length;
		this.time = time;
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	@Override
	public String toString() {
		// A segment prints as its bare stream URL.
		return url;
	}
}

package cn.sylevan.lua;

import java.util.HashMap;
import java.util.Map;

/**
 * One segment of a resolved video: its length l, time t, stream URL and the HTTP headers to send.
 */
public class VideoSegment {

	private int l;
	private int t;
	private String url;
	private Map<String, String> headers = new HashMap<String, String>();

	public VideoSegment(int l, int t, String url) {
		this.l = l;
		this.t = t;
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
		return url;
	}
}

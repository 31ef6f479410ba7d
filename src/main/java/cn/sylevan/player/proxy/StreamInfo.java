/*
 * Holds one stream's page URL, stream URL, optional next URL, index and request headers, and
 * converts them to and from a JSON object. Both directions use the keys "page-url", "stream-url",
 * "next-stream-url", "index" and "headers".
 */
package cn.sylevan.player.proxy;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamInfo {
	private String pageUrl;
	private String streamUrl;
	private String nextStreamUrl;
	private Map<String,String> headers = new HashMap<String,String>();
	private int index;
	
	public StreamInfo() {};
	
	/**
	 * A missing required key throws JSONException, which is printed; fields read before it stay
	 * set and the rest keep their defaults.
	 */
	public StreamInfo(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			this.pageUrl = obj.getString("page-url");
			this.streamUrl = obj.getString("stream-url");
			if(obj.has("next-stream-url")) this.nextStreamUrl = obj.getString("next-stream-url");
			this.index = obj.getInt("index");
			if(obj.has("headers")) {
				JSONObject hObj = obj.getJSONObject("headers");
				for(Iterator<String> it = hObj.keys(); it.hasNext(); ) {
					String name = it.next();
					// Header values are read as strings; each name becomes one map entry.
					this.headers.put(name, hObj.getString(name));
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	public String getPageUrl() {
		return pageUrl;
	}
	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}
	public String getNextStreamUrl() {
		return nextStreamUrl;
	}
	public void setNextStreamUrl(String nextStreamUrl) {
		this.nextStreamUrl = nextStreamUrl;
	}
	public String getStreamUrl() {
		return streamUrl;
	}
	public void setStreamUrl(String streamUrl) {
		this.streamUrl = streamUrl;
	}
	public Map<String, String> getHeaders() {
		// The stored map itself is returned, so changes by the caller show up in toJson.
		return headers;
	}
	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}	
	
	public String toJson() {
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("page-url", this.pageUrl);
			obj.put("stream-url", this.streamUrl);
			// The next URL and headers are written only when present, so their keys are missing
			// from the output when they are unset or empty.
			if(this.nextStreamUrl != null) obj.put("next-stream-url", this.nextStreamUrl);
			obj.put("index", this.index);
			if(!this.headers.isEmpty()) {
				JSONObject hObj = new JSONObject();
				for(String name : this.headers.keySet()) {
					hObj.put(name, this.headers.get(name));
				}
				obj.put("headers", hObj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Returns null instead of JSON when the object cannot be built.
			return null;
		}
		return obj.toString();
	}
	
}

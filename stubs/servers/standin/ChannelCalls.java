// Stands in for the video service's channel and topic calls: a sub-channel's videos, a channel's tag dimensions,
// a channel's videos filtered by tags, the topics and a topic's videos; pages counted from 0 as the client asks.
package standin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ChannelCalls {

	private ChannelCalls() {
	}

	static void register() {
		VideoService.CALLS.put("/v4/videos/sub-channel", (query, catalog) -> {
			JSONArray videos = new JSONArray();
			for (JSONObject v : all(catalog.array("videos"))) {
				if (v.optInt("sub-channel-id") == id(query)) {
					videos.put(video(v));
				}
			}
			return page("videos", videos, query, 24);
		});
		VideoService.CALLS.put("/v4/tags", (query, catalog) -> {
			JSONArray dimensions = new JSONArray();
			for (JSONObject d : all(catalog.array("dimensions"))) {
				if (d.optInt("channel-id") == id(query)) {
					dimensions.put(new JSONObject().put("id", d.getInt("id")).put("name", d.getString("name"))
							.put("tags", d.getJSONArray("tags")));
				}
			}
			return new JSONObject().put("success", true).put("dimensions", dimensions);
		});
		// a video matches when it carries every tag asked for
		VideoService.CALLS.put("/v4/videos/channel", (query, catalog) -> {
			Set<String> wanted = new HashSet<String>(Arrays.asList(query.getOrDefault("tags", "").split(",")));
			wanted.remove("");
			JSONArray videos = new JSONArray();
			for (JSONObject v : all(catalog.array("videos"))) {
				Set<String> tags = new HashSet<String>();
				JSONArray ids = v.optJSONArray("tag-ids");
				for (int i = 0; ids != null && i < ids.length(); i++) {
					tags.add(String.valueOf(ids.getInt(i)));
				}
				if (v.optInt("channel-id") == id(query) && tags.containsAll(wanted)) {
					videos.put(video(v));
				}
			}
			return page("videos", videos, query, 24);
		});
		VideoService.CALLS.put("/v4/topics", (query, catalog) -> {
			JSONArray topics = new JSONArray();
			for (JSONObject t : all(catalog.array("topics"))) {
				JSONObject topic = new JSONObject();
				for (String key : new String[] { "id", "name", "cover-image", "corner-icon", "description", "fav-count",
						"create-time" }) {
					topic.put(key, t.get(key));
				}
				topics.put(topic);
			}
			return page("topics", topics, query, 10);
		});
		VideoService.CALLS.put("/v4/videos/topic", (query, catalog) -> {
			JSONObject topic = catalog.byId("topics", id(query));
			if (topic == null) {
				return new JSONObject().put("success", false);
			}
			JSONArray videos = new JSONArray();
			JSONArray ids = topic.getJSONArray("video-ids");
			for (int i = 0; i < ids.length(); i++) {
				JSONObject v = catalog.byId("videos", ids.getInt(i));
				if (v != null) {
					videos.put(video(v));
				}
			}
			return page("videos", videos, query, 24).put("cover-image", topic.getString("cover-image"))
					.put("description", topic.getString("description")).put("corner-icon", topic.getString("corner-icon"));
		});
	}

	static int id(Map<String, String> query) {
		return Integer.parseInt(query.get("id"));
	}

	static Iterable<JSONObject> all(JSONArray a) throws JSONException {
		JSONObject[] items = new JSONObject[a.length()];
		for (int i = 0; i < items.length; i++) {
			items[i] = a.getJSONObject(i);
		}
		return Arrays.asList(items);
	}

	/** The fields the client's video lists read; rating and description only where the catalog has them. */
	static JSONObject video(JSONObject v) throws JSONException {
		return new JSONObject().put("id", v.getInt("id")).put("name", v.getString("name"))
				.put("cover-image", v.optString("cover-image")).put("description", v.opt("description"))
				.put("rating", v.opt("rating")).put("played-count", v.optInt("played-count"))
				.put("channel-id", v.optInt("channel-id"));
	}

	/** The client counts pages from 0; VideoService.page from 1. */
	static JSONObject page(String name, JSONArray all, Map<String, String> query, int size) throws Exception {
		Map<String, String> paged = new HashMap<String, String>(query);
		paged.put("page", String.valueOf(Integer.parseInt(query.getOrDefault("page", "0")) + 1));
		JSONObject reply = VideoService.page(name, all, paged, size);
		reply.getJSONObject("pager").put("page", Integer.parseInt(query.getOrDefault("page", "0")));
		return reply;
	}
}

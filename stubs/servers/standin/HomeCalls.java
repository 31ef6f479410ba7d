// Stands in for the video service's start and home calls: /v4/channels, /v4/sources, /v4/splashes, /v4/recommends,
// computed from the catalog's channels (with their sub-channels), sources, videos, banners and splashes.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class HomeCalls {

	/** Videos per channel on the home page (the client shows at most six). */
	static final int ROW = 6;

	private HomeCalls() {
	}

	static void register() {
		VideoService.CALLS.put("/v4/channels", (query, catalog) -> {
			JSONArray channels = new JSONArray();
			for (JSONObject c : list(catalog.array("channels"))) {
				JSONArray subs = new JSONArray();
				for (JSONObject s : list(c.optJSONArray("sub-channels"))) {
					subs.put(new JSONObject().put("id", s.getInt("id")).put("name", s.getString("name"))
							.put("icon", s.optString("icon")).put("default-subscribe", s.optBoolean("default-subscribe")));
				}
				channels.put(new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name"))
						.put("icon", c.optString("icon")).put("cover-type", c.optInt("cover-type"))
						.put("live", c.optBoolean("live")).put("sub-channels", subs));
			}
			return new JSONObject().put("success", true).put("channels", channels);
		});
		VideoService.CALLS.put("/v4/sources", (query, catalog) -> {
			JSONArray sources = new JSONArray();
			for (JSONObject s : list(catalog.array("sources"))) {
				sources.put(new JSONObject().put("id", s.getInt("id")).put("name", s.getString("name"))
						.put("icon", s.optString("icon")).put("play-mode", s.optInt("play-mode")));
			}
			// a catalog without sources gives a reply without the array
			return new JSONObject().put("success", true).put("sources", catalog.data.has("sources") ? sources : null);
		});
		VideoService.CALLS.put("/v4/splashes", (query, catalog) -> {
			JSONArray splashes = new JSONArray();
			for (JSONObject s : list(catalog.array("splashes"))) {
				splashes.put(new JSONObject().put("image", s.getString("image")).put("start-time", s.getLong("start-time")));
			}
			return new JSONObject().put("success", true).put("splashes", splashes);
		});
		VideoService.CALLS.put("/v4/recommends", (query, catalog) -> {
			JSONArray banners = new JSONArray();
			for (JSONObject b : list(catalog.array("banners"))) {
				// a video's banner takes the video's name and cover where it names none
				JSONObject video = b.optInt("type") == 0 ? catalog.byId("videos", b.getInt("id")) : null;
				JSONObject banner = new JSONObject().put("id", b.optInt("id")).put("type", b.getInt("type"))
						.put("title", b.optString("title", video == null ? "" : video.optString("name")))
						.put("image", b.optString("image", video == null ? "" : video.optString("cover-image")))
						.put("corner-icon", b.optString("corner-icon"));
				if (b.has("url")) {
					banner.put("url", b.getString("url"));
				}
				banners.put(banner);
			}
			JSONArray channels = new JSONArray();
			for (JSONObject c : list(catalog.array("channels"))) {
				List<JSONObject> videos = new ArrayList<JSONObject>();
				for (JSONObject v : list(catalog.array("videos"))) {
					if (v.optInt("channel-id") == c.getInt("id")) {
						videos.add(v);
					}
				}
				if (videos.isEmpty()) {
					continue;
				}
				// most played first
				videos.sort((a, b) -> Integer.compare(b.optInt("played-count"), a.optInt("played-count")));
				JSONArray row = new JSONArray();
				for (JSONObject v : videos.subList(0, Math.min(ROW, videos.size()))) {
					row.put(new JSONObject().put("id", v.getInt("id")).put("name", v.getString("name"))
							.put("cover-image", v.optString("cover-image")).put("description", v.optString("description"))
							.put("description2", v.optString("description2")).put("corner-icon", v.optString("corner-icon"))
							.put("rating", v.optDouble("rating", 0)).put("played-count", v.optInt("played-count")));
				}
				channels.put(new JSONObject().put("id", String.valueOf(c.getInt("id"))).put("name", c.getString("name"))
						.put("icon", c.optString("icon")).put("cover-type", c.optInt("cover-type")).put("videos", row));
			}
			return new JSONObject().put("success", true).put("banners", banners).put("channels", channels);
		});
	}

	static List<JSONObject> list(JSONArray array) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optJSONObject(i));
		}
		return list;
	}
}

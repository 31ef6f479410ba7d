// Stands in for the video service's detail calls (/v4/videos/info, series, similar, comments): a video's detail
// with the first page of its episodes, further pages of one source's episodes, the other videos of the catalog
// as similar ones, and the video's comments. Episode pages are counted from 0 here, as the detail screen asks.
package standin;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class DetailCalls {

	private DetailCalls() {
	}

	static void register() {
		VideoService.CALLS.put("/v4/videos/info", DetailCalls::info);
		VideoService.CALLS.put("/v4/videos/series", DetailCalls::series);
		VideoService.CALLS.put("/v4/videos/similar", DetailCalls::similar);
		VideoService.CALLS.put("/v4/videos/comments", DetailCalls::comments);
	}

	/** The service's failure reply. */
	static JSONObject fault(String message) throws JSONException {
		return new JSONObject().put("success", false).put("fault-message", message);
	}

	static JSONObject video(Map<String, String> query, Catalog catalog) {
		return catalog.byId("videos", Integer.parseInt(query.get("id")));
	}

	/** The video, "series" its first page of "series-page-size" episodes, "pager" their pages. */
	static JSONObject info(Map<String, String> query, Catalog catalog) throws Exception {
		JSONObject video = video(query, catalog);
		if (video == null) {
			return fault("该视频不存在");
		}
		Map<String, String> first = new HashMap<String, String>();
		first.put("page-size", query.get("series-page-size"));
		JSONObject page = VideoService.page("series", episodes(video), first, 50);
		JSONArray sources = new JSONArray();
		JSONArray ids = sourceIds(video);
		for (int i = 0; i < ids.length(); i++) {
			JSONObject source = catalog.byId("sources", ids.getInt(i));
			sources.put(new JSONObject().put("id", source.getInt("id")).put("name", source.getString("name"))
					.put("icon", source.optString("icon")));
		}
		JSONObject reply = new JSONObject().put("id", video.getInt("id")).put("name", video.getString("name"))
				.put("channel-id", video.optInt("channel-id")).put("subtitle", video.optString("subtitle"))
				.put("rating", video.optDouble("rating", 0)).put("cover-image", video.optString("cover-image"))
				.put("description", video.optString("description")).put("series-count", episodes(video).length())
				.put("resumable", video.optBoolean("resumable")).put("series-named", video.optBoolean("series-named"))
				.put("tags", video.optJSONArray("tags") == null ? new JSONArray() : video.getJSONArray("tags"))
				.put("sources", sources).put("series", page.get("series"));
		return new JSONObject().put("success", true).put("video", reply).put("pager", page.get("pager"));
	}

	/** One page (from 0) of the episodes a source of the video has. */
	static JSONObject series(Map<String, String> query, Catalog catalog) throws Exception {
		JSONObject video = video(query, catalog);
		JSONArray ids = video == null ? new JSONArray() : sourceIds(video);
		boolean offered = false;
		for (int i = 0; i < ids.length(); i++) {
			offered |= String.valueOf(ids.getInt(i)).equals(query.get("source-id"));
		}
		if (!offered) {
			return fault("该视频没有这个来源");
		}
		Map<String, String> page = new HashMap<String, String>(query);
		page.put("page", String.valueOf(Integer.parseInt(query.get("page")) + 1));
		return VideoService.page("series", episodes(video), page, 50);
	}

	/** The sources offering the video: "source-ids", else its one "source-id", else none. */
	static JSONArray sourceIds(JSONObject video) {
		JSONArray ids = video.optJSONArray("source-ids");
		return ids != null ? ids : video.has("source-id") ? new JSONArray().put(video.optInt("source-id")) : new JSONArray();
	}

	/** The episodes as the client reads them: id, number, title, web-page. */
	static JSONArray episodes(JSONObject video) throws JSONException {
		JSONArray list = new JSONArray();
		JSONArray episodes = video.has("episodes") ? video.getJSONArray("episodes") : new JSONArray();
		for (int n = 1; n <= episodes.length(); n++) {
			JSONObject episode = episodes.getJSONObject(n - 1);
			list.put(new JSONObject().put("id", video.getInt("id") * 1000 + n).put("number", n)
					.put("title", episode.optString("title", video.getString("name") + " 第" + n + "集"))
					.put("web-page", episode.getString("web-page")));
		}
		return list;
	}

	/** The other videos of the same channel as related (1), then those sharing a tag as normal (0); a video's own "recommend-type" wins. */
	static JSONObject similar(Map<String, String> query, Catalog catalog) throws Exception {
		JSONObject video = video(query, catalog);
		if (video == null) {
			return fault("该视频不存在");
		}
		JSONArray list = new JSONArray();
		JSONArray videos = catalog.array("videos");
		for (int i = 0; i < videos.length(); i++) {
			JSONObject other = videos.getJSONObject(i);
			boolean related = other.optInt("channel-id") == video.optInt("channel-id");
			if (other.getInt("id") == video.getInt("id") || !related && !shareTag(video, other)) {
				continue;
			}
			int count = episodes(other).length();
			list.put(new JSONObject().put("id", other.getInt("id")).put("name", other.getString("name"))
					.put("channel-id", String.valueOf(other.optInt("channel-id")))
					.put("cover-image", other.optString("cover-image")).put("description", other.optString("description"))
					.put("description2", other.optString("description2")).put("corner-icon", "")
					.put("played-count", other.optInt("played-count")).put("series-updated-to", count)
					.put("series-count", count).put("rating", other.optDouble("rating", 0))
					.put("recommend-type", other.optInt("recommend-type", related ? 1 : 0)));
		}
		return new JSONObject().put("success", true).put("videos", list);
	}

	static boolean shareTag(JSONObject a, JSONObject b) throws JSONException {
		JSONArray tags = a.optJSONArray("tags"), others = b.optJSONArray("tags");
		for (int i = 0; tags != null && others != null && i < tags.length(); i++) {
			for (int j = 0; j < others.length(); j++) {
				if (tags.getJSONObject(i).optString("name").equals(others.getJSONObject(j).optString("name"))) {
					return true;
				}
			}
		}
		return false;
	}

	/** The video's comments, oldest first. */
	static JSONObject comments(Map<String, String> query, Catalog catalog) throws Exception {
		JSONArray list = new JSONArray();
		JSONArray comments = catalog.array("comments");
		for (int i = 0; i < comments.length(); i++) {
			if (String.valueOf(comments.getJSONObject(i).optInt("video-id")).equals(query.get("id"))) {
				list.put(comments.getJSONObject(i));
			}
		}
		return new JSONObject().put("success", true).put("comments", list);
	}
}

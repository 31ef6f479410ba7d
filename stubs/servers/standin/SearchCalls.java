// Stands in for the video service's search calls (/VideoSearch/... on 8081): popular keywords, suggestions and
// the paged keyword search, computed from the catalog's videos and "popular-keywords".
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class SearchCalls {

	private SearchCalls() {
	}

	static void register() {
		// a bare array of the keywords, most searched first
		VideoService.CALLS.put("/VideoSearch/search/popular", (query, catalog) -> {
			List<JSONObject> keywords = list(catalog.array("popular-keywords"));
			keywords.sort((a, b) -> b.optInt("search-count") - a.optInt("search-count"));
			JSONArray names = new JSONArray();
			for (JSONObject k : keywords) {
				names.put(k.getString("name"));
			}
			return names;
		});
		// the distinct names of the videos holding the typed text
		VideoService.CALLS.put("/VideoSearch/search/assist", (query, catalog) -> {
			JSONArray names = new JSONArray();
			List<String> seen = new ArrayList<String>();
			for (JSONObject v : matching(catalog, query.get("keyword"))) {
				if (!seen.contains(v.optString("name"))) {
					seen.add(v.optString("name"));
					names.put(v.optString("name"));
				}
			}
			return new JSONObject().put("success", true).put("keywords", names);
		});
		// the videos whose name holds the keyword, pages counted from 0 as the client asks for them
		VideoService.CALLS.put("/VideoSearch/videos/search", (query, catalog) -> {
			JSONArray rows = new JSONArray();
			for (JSONObject v : matching(catalog, query.get("keyword"))) {
				JSONArray episodes = v.optJSONArray("episodes");
				int count = episodes == null ? 0 : episodes.length();
				int scope = v.optInt("scope");
				JSONObject row = new JSONObject().put("id", v.getInt("id")).put("name", v.getString("name"))
						.put("channel-id", String.valueOf(v.optInt("channel-id"))).put("cover-image", v.optString("cover-image"))
						.put("description", v.optString("description")).put("series-updated-to", count)
						.put("series-count", count).put("scope", scope)
						.put("web_firm_ids", v.has("source-id") ? String.valueOf(v.getInt("source-id")) : "");
				if (scope == 1) { // OUTTER: played by its page URL
					row.put("web-page", episodes.getJSONObject(0).getString("web-page"));
				}
				rows.put(row);
			}
			Map<String, String> paged = new HashMap<String, String>(query);
			paged.put("page", String.valueOf(Integer.parseInt(query.getOrDefault("page", "0")) + 1));
			return VideoService.page("videos", rows, paged, 20);
		});
	}

	static List<JSONObject> matching(Catalog catalog, String keyword) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject v : list(catalog.array("videos"))) {
			if (keyword != null && !keyword.isEmpty() && v.optString("name").contains(keyword)) {
				found.add(v);
			}
		}
		return found;
	}

	static List<JSONObject> list(JSONArray array) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.optJSONObject(i));
		}
		return list;
	}
}

// Stands in for the video service's data: reads stubs/catalog.json (another file through -Dstandin.catalog)
// afresh on each call, so the servers answer from what the file says now.
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Catalog {

	final JSONObject data;

	private Catalog(JSONObject data) {
		this.data = data;
	}

	static Catalog load() throws IOException {
		File file = new File(System.getProperty("standin.catalog", "stubs/catalog.json"));
		try {
			Catalog catalog = new Catalog(new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8")));
			// a long series gives "episode-count" episodes of "episode-seconds" each, numbered pages on site.example
			JSONArray videos = catalog.array("videos");
			for (int i = 0; i < videos.length(); i++) {
				JSONObject video = videos.getJSONObject(i);
				JSONArray episodes = video.has("episode-count") ? new JSONArray() : null;
				for (int n = 1; episodes != null && n <= video.getInt("episode-count"); n++) {
					episodes.put(new JSONObject().put("seconds", video.getInt("episode-seconds"))
							.put("web-page", "http://site.example/v/" + video.getInt("id") + "-" + n + ".html"));
				}
				if (episodes != null) {
					video.put("episodes", episodes);
				}
			}
			return catalog;
		} catch (JSONException e) {
			throw new IOException(file + ": " + e.getMessage());
		}
	}

	JSONArray array(String name) {
		JSONArray a = data.optJSONArray(name);
		return a == null ? new JSONArray() : a;
	}

	JSONObject byId(String list, int id) {
		JSONArray a = array(list);
		for (int i = 0; i < a.length(); i++) {
			if (a.optJSONObject(i).optInt("id") == id) {
				return a.optJSONObject(i);
			}
		}
		return null;
	}

	/** The video whose episode has this page URL (path compared), and the episode's number from 1; or null. */
	Object[] episodeByPage(String host, String path) {
		JSONArray videos = array("videos");
		for (int i = 0; i < videos.length(); i++) {
			JSONArray episodes = videos.optJSONObject(i).optJSONArray("episodes");
			for (int n = 0; episodes != null && n < episodes.length(); n++) {
				String page = episodes.optJSONObject(n).optString("web-page");
				if (page.equals("http://" + host + path)) {
					return new Object[] { videos.optJSONObject(i), n + 1 };
				}
			}
		}
		return null;
	}
}

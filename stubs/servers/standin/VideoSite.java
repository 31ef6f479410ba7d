// Stands in for the video site the resolver script reads (http://site.example/...: one page per episode of the
// catalog, listing its streams as segment links on the media server) and for the Lua test program's list of
// sites and videos (http://lua.example/videos.json), both made from the catalog.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class VideoSite implements HttpHandler {

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
			String path = ex.getRequestURI().getPath();
			Catalog catalog = Catalog.load();
			if (host.equals("lua.example") && path.equals("/videos.json")) {
				StandIns.send(ex, 200, "application/json; charset=utf-8", videoList(catalog).toString());
				return;
			}
			Object[] found = catalog.episodeByPage(host, path);
			if (found == null) {
				StandIns.send(ex, 404, "text/html; charset=utf-8", "<html><body>404</body></html>");
				return;
			}
			StandIns.send(ex, 200, "text/html; charset=utf-8", page(catalog, (JSONObject) found[0], (Integer) found[1]));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** [{"name": site, "videos": [{"name", "url"}]}]: each source's episodes, then a clipboard entry. */
	static JSONArray videoList(Catalog catalog) throws JSONException {
		JSONArray sites = new JSONArray();
		JSONArray sources = catalog.array("sources");
		JSONArray videos = catalog.array("videos");
		for (int s = 0; s < sources.length(); s++) {
			JSONObject source = sources.getJSONObject(s);
			JSONArray list = new JSONArray();
			for (int i = 0; i < videos.length(); i++) {
				JSONObject video = videos.getJSONObject(i);
				if (video.optInt("source-id") != source.getInt("id")) {
					continue;
				}
				JSONArray episodes = video.getJSONArray("episodes");
				for (int n = 0; n < episodes.length(); n++) {
					String name = video.getString("name") + (episodes.length() > 1 ? " 第" + (n + 1) + "集" : "");
					list.put(new JSONObject().put("name", name).put("url", episodes.getJSONObject(n).getString("web-page")));
				}
			}
			list.put(new JSONObject().put("name", "剪贴板中的地址").put("url", "paste://" + source.optString("host")));
			sites.put(new JSONObject().put("name", source.getString("name")).put("videos", list));
		}
		return sites;
	}

	/** The episode's page: a player div, and per stream (format, quality) its segment links. */
	static String page(Catalog catalog, JSONObject video, int episode) throws JSONException {
		JSONObject source = catalog.byId("sources", video.optInt("source-id"));
		String title = video.getString("name") + " 第" + episode + "集";
		StringBuilder sb = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>")
				.append(title).append(" - ").append(source == null ? "" : source.optString("name"))
				.append("</title></head>\n<body>\n<h1>").append(title).append("</h1>\n");
		if (video.optBoolean("removed")) {
			return sb.append("<p class=\"notice\">该视频已下架</p>\n</body></html>\n").toString();
		}
		sb.append("<div id=\"player\" data-vid=\"").append(video.getInt("id")).append('-').append(episode)
				.append("\" data-referer=\"").append(video.optBoolean("referer")).append("\">\n");
		JSONObject streams = video.getJSONObject("streams");
		for (Iterator<String> it = streams.keys(); it.hasNext();) {
			String format = it.next();
			JSONArray mids = streams.getJSONArray(format);
			for (int m = 0; m < mids.length(); m++) {
				List<String[]> segs = Media.segments(video, episode, format, mids.getInt(m));
				for (String[] seg : segs) {
					sb.append("<a class=\"seg\" data-format=\"").append(format).append("\" data-mid=\"")
							.append(mids.getInt(m)).append("\" data-bytes=\"").append(seg[1])
							.append("\" data-seconds=\"").append(seg[2]).append("\" href=\"").append(seg[0])
							.append("\"></a>\n");
				}
			}
		}
		return sb.append("</div>\n</body></html>\n").toString();
	}
}

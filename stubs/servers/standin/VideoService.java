// Stands in for the video service's JSON API (/v4/... on 8080, /VideoSearch/... on 8081, /api/account/... on 80):
// each path has one Call, which computes its reply from the request's parameters and the catalog.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

final class VideoService implements HttpHandler {

	/** A reply computed from the query parameters and the catalog (a JSONObject, or a JSONArray for a bare list). */
	interface Call {
		Object answer(Map<String, String> query, Catalog catalog) throws Exception;
	}

	/** Calls by path (doubled slashes folded). */
	static final Map<String, Call> CALLS = new ConcurrentHashMap<String, Call>();

	static {
		// each part of the service puts its calls here
		DetailCalls.register();
		ChannelCalls.register();
		SearchCalls.register();
		AccountCalls.register();
		HomeCalls.register();
	}

	/** The host names the client uses for the service. */
	static final String[] HOSTS = { "video.example", "api.video.example", "api.example", "video-v4.videohost.example",
			"video-v4.videoclient.example", "video-v4.service.example", "video-v4.player.example",
			"vc-1.videohost.example", "vc-1.video.example", "user.videoservice.example", "user.video.example" };

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
		Call call = CALLS.get(path);
		if (call == null) {
			StandIns.send(ex, 404, "text/plain", "no such call");
			return;
		}
		try {
			Object reply = call.answer(query(ex.getRequestURI().getRawQuery()), Catalog.load());
			StandIns.send(ex, 200, "application/json; charset=utf-8", reply.toString());
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	static Map<String, String> query(String raw) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return query;
	}

	/** The items of one page (page from 1, "page" and "page-size" parameters), under "pager" its numbers. */
	static JSONObject page(String name, JSONArray all, Map<String, String> query, int defaultSize) throws Exception {
		int size = query.containsKey("page-size") ? Integer.parseInt(query.get("page-size")) : defaultSize;
		int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
		JSONArray items = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(all.length(), page * size); i++) {
			items.put(all.get(i));
		}
		int pages = (all.length() + size - 1) / size;
		JSONObject pager = new JSONObject().put("page", page).put("page-size", size).put("pages", pages)
				.put("total", pages).put("count", all.length());
		return new JSONObject().put("success", true).put(name, items).put("pager", pager);
	}
}

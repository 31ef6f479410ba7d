// Stands in for the video sites' media servers (http://media.example/...): the stream bytes of each catalog
// episode at a fixed bitrate, cut in segments, with Range; m3u8 playlists of .ts chunks; a Referer check for
// the videos the catalog marks "referer"; the live streams (http://livestream.player.example/live/<id>.m3u8, also
// on the address CyberPlayerActivity writes for that host, 127.0.0.1 in runs): a sliding playlist of .ts chunks
// numbered by the clock, without an end.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Media implements HttpHandler {

	/** The media's fixed bitrate, in bytes per second of video. */
	public static final int BYTES_PER_SECOND = 2000;
	static final int SEGMENT_SECONDS = 60;
	static final int TS_SECONDS = 10;

	private static final Pattern PATH = Pattern.compile("/(\\d+)-(\\d+)/(mp4|flv|m3u8|ts)-(\\d+)(?:-(\\d+))?\\.\\w+");
	private static final Pattern LIVE = Pattern.compile("/live/(\\d+)(?:-(\\d+))?\\.(m3u8|ts)");
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

	/** The segments of one stream: {url, bytes, seconds}; m3u8 gives its playlist as the one segment. */
	static List<String[]> segments(JSONObject video, int episode, String format, int mid) throws JSONException {
		String base = "http://media.example/" + video.getInt("id") + "-" + episode + "/";
		int seconds = video.getJSONArray("episodes").getJSONObject(episode - 1).getInt("seconds");
		List<String[]> list = new ArrayList<String[]>();
		if (format.equals("m3u8")) {
			list.add(new String[] { base + "m3u8-" + mid + ".m3u8", "0", String.valueOf(seconds) });
			return list;
		}
		for (int k = 1, left = seconds; left > 0; k++, left -= SEGMENT_SECONDS) {
			int s = Math.min(SEGMENT_SECONDS, left);
			list.add(new String[] { base + format + "-" + mid + "-" + k + "." + format,
					String.valueOf(s * BYTES_PER_SECOND), String.valueOf(s) });
		}
		return list;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			serve(ex);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private void serve(HttpExchange ex) throws IOException, JSONException {
		String path = ex.getRequestURI().getPath();
		Matcher live = LIVE.matcher(path);
		if (live.matches()) {
			serveLive(ex, live);
			return;
		}
		Matcher m = PATH.matcher(path);
		JSONObject video = m.matches() ? Catalog.load().byId("videos", Integer.parseInt(m.group(1))) : null;
		int episode = video == null ? 0 : Integer.parseInt(m.group(2));
		String format = video == null ? null : m.group(3).equals("ts") ? "m3u8" : m.group(3);
		if (video == null || video.optBoolean("removed") || episode < 1 || episode > video.getJSONArray("episodes").length()
				|| !offers(video, format, Integer.parseInt(m.group(4)))) {
			StandIns.send(ex, 404, "text/plain", "not found");
			return;
		}
		int mid = Integer.parseInt(m.group(4));
		String page = video.getJSONArray("episodes").getJSONObject(episode - 1).getString("web-page");
		if (video.optBoolean("referer") && !page.equals(ex.getRequestHeaders().getFirst("Referer"))) {
			StandIns.send(ex, 403, "text/plain", "forbidden");
			return;
		}
		int seconds = video.getJSONArray("episodes").getJSONObject(episode - 1).getInt("seconds");
		String base = "http://media.example/" + video.getInt("id") + "-" + episode + "/";
		if (m.group(3).equals("m3u8")) {
			StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:" + TS_SECONDS + "\n");
			for (int k = 1, left = seconds; left > 0; k++, left -= TS_SECONDS) {
				sb.append("#EXTINF:").append(Math.min(TS_SECONDS, left)).append(",\n")
						.append(base).append("ts-").append(mid).append('-').append(k).append(".ts\n");
			}
			StandIns.send(ex, 200, "application/vnd.apple.mpegurl", sb.append("#EXT-X-ENDLIST\n").toString());
			return;
		}
		int chunk = m.group(3).equals("ts") ? TS_SECONDS : SEGMENT_SECONDS;
		int k = m.group(5) == null ? 0 : Integer.parseInt(m.group(5));
		int left = seconds - (k - 1) * chunk;
		if (k < 1 || left <= 0) {
			StandIns.send(ex, 404, "text/plain", "not found");
			return;
		}
		sendBytes(ex, path.hashCode(), (long) Math.min(chunk, left) * BYTES_PER_SECOND, "video/" + m.group(3));
	}

	/** A live channel's playlist (the last three chunks by the clock) or one of its chunks. */
	private static void serveLive(HttpExchange ex, Matcher m) throws IOException, JSONException {
		JSONObject video = Catalog.load().byId("videos", Integer.parseInt(m.group(1)));
		if (video == null || !video.optBoolean("live") || m.group(3).equals("ts") == (m.group(2) == null)) {
			StandIns.send(ex, 404, "text/plain", "not found");
			return;
		}
		if (m.group(3).equals("ts")) {
			sendBytes(ex, ex.getRequestURI().getPath().hashCode(), TS_SECONDS * BYTES_PER_SECOND, "video/mp2t");
			return;
		}
		long seq = System.currentTimeMillis() / (TS_SECONDS * 1000L) - 2;
		StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:" + TS_SECONDS + "\n#EXT-X-MEDIA-SEQUENCE:" + seq + "\n");
		for (long k = seq; k < seq + 3; k++) {
			sb.append("#EXTINF:").append(TS_SECONDS).append(",\n").append(m.group(1)).append('-').append(k).append(".ts\n");
		}
		StandIns.send(ex, 200, "application/vnd.apple.mpegurl", sb.toString());
	}

	private static boolean offers(JSONObject video, String format, int mid) {
		JSONArray mids = video.optJSONObject("streams").optJSONArray(format);
		for (int i = 0; mids != null && i < mids.length(); i++) {
			if (mids.optInt(i) == mid) {
				return true;
			}
		}
		return false;
	}

	/** The bytes (a pattern seeded per file) of [start, end], honouring one Range. */
	private static void sendBytes(HttpExchange ex, int seed, long length, String type) throws IOException {
		long start = 0, end = length - 1;
		int status = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher r = range == null ? null : RANGE.matcher(range.trim());
		if (r != null && r.matches() && !(r.group(1).isEmpty() && r.group(2).isEmpty())) {
			if (r.group(1).isEmpty()) {
				start = Math.max(0, length - Long.parseLong(r.group(2)));
			} else {
				start = Long.parseLong(r.group(1));
				end = r.group(2).isEmpty() ? end : Math.min(end, Long.parseLong(r.group(2)));
			}
			if (start > end) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
				StandIns.send(ex, 416, "text/plain", "");
				return;
			}
			status = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(status, head ? -1 : end - start + 1);
		if (head) {
			return;
		}
		OutputStream out = ex.getResponseBody();
		byte[] buf = new byte[8192];
		for (long p = start; p <= end;) {
			int n = (int) Math.min(buf.length, end - p + 1);
			for (int i = 0; i < n; i++) {
				buf[i] = (byte) (((p + i) * 31 + seed) >> 3);
			}
			out.write(buf, 0, n);
			p += n;
		}
		out.close();
	}
}

/*
 * Answers a local proxy request for a media stream described by the JSON in the json parameter. It
 * forwards the client's headers, merged with the stream's own, to the upstream URL or reuses a
 * connection opened earlier for the same segment index. The upstream response headers are copied,
 * and the Range header is parsed into ByteRange objects. The response body is the upstream stream
 * or a buffered temp file read back through the server's /media/file endpoint. Across calls it
 * keeps lastUrl, per-index connections and buffer paths, and an optional PreDownloader that fills
 * one index's file. A new page URL drops all of these; otherwise indices other than the current
 * and next are released.
 */
package cn.sylevan.player.proxy;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ProxyResponder {
	private ProxyServer mediaServer;
	private String lastUrl;
	private PreDownloader preDownloader;
	/**
	 * Both maps are keyed by segment index and filled by PreDownloader.download.
	 */
	private Map<Integer, HttpURLConnection> connections = new HashMap<>();
	private Map<Integer, String> bufferPaths = new HashMap<>();

	public ProxyResponder(ProxyServer server) {
		mediaServer = server;
	}

	/**
	 * Acts only when a buffer path is recorded. A pre-download of this index is halted and marked
	 * timed out so its finally block deletes the partial file. The path is forgotten only once the
	 * file is deleted or absent, and the index's connection is then disconnected and removed.
	 */
	private void releaseIndex(int index) {
		if (bufferPaths.containsKey(index)) {
			if (preDownloader != null && preDownloader.getIndex() == index) {
				preDownloader.setTimedOut(true);
				preDownloader.halt();
				preDownloader = null;
			}

			File tempFile = new File(bufferPaths.get(index));
			if (tempFile.exists()) {
				if (tempFile.delete()) {
					bufferPaths.remove(index);
				}
			}
			else {
				bufferPaths.remove(index);
			}

			connections.get(index).disconnect();
			connections.remove(index);
		}
	}

	/**
	 * needsBody false means only the status and headers are wanted; any exception below returns
	 * the response as far as it was built.
	 */
	public ProxyServer.Response serve(Properties headers, Properties params, boolean needsBody) {
		ProxyServer.Response result = mediaServer.new Response();

		String json = params.getProperty("json");
		StreamInfo streamInfo = new StreamInfo(json);

		// requests for 56.com pages are delayed by one second
		if (streamInfo.getPageUrl() != null && streamInfo.getPageUrl().contains("56.com")) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		try {
			// A null page URL never resets state; a different non-null one disconnects every
			// stored connection and schedules every buffer file for deletion.
			if (streamInfo.getPageUrl() != null && streamInfo.getPageUrl().equals(lastUrl) == false) {
				if (preDownloader != null) {
					preDownloader.halt();
					preDownloader = null;
				}

				lastUrl = streamInfo.getPageUrl();
				for (HttpURLConnection conn: connections.values()) {
					conn.disconnect();
				}
				connections.clear();

				// Do not block current thread
				String[] paths = new String[bufferPaths.size()];
				bufferPaths.values().toArray(paths);
				new DelayedFileDeleter(this, paths).start();
				// The paths were copied into an array first because the map is cleared right after
				// the deleter starts.
				bufferPaths.clear();
			}

			String streamUrl = streamInfo.getStreamUrl();
			String nextStreamUrl = streamInfo.getNextStreamUrl();
			int index = streamInfo.getIndex(), nextIndex = index + 1;

			Map<String, String> reqHeaders = new HashMap<>();
			// Lookups below use the exact keys range, connection, icy-metadata and Accept, so they
			// match only headers that arrive under those names.
			for (Enumeration<?> e = headers.keys(); e.hasMoreElements(); ) {
				String headerName = (String) e.nextElement();
				String headerValue = headers.getProperty(headerName);

				// the host header is not forwarded
				if (headerName.equals("host")) {
					continue;
				}

				reqHeaders.put(headerName, headerValue);
			}

			// Keys are copied to an array because releaseIndex removes entries during the loop;
			// e.g. for index 3 the buffers of 3 and 4 stay while 2 and 5 are released.
			Integer[] keys = new Integer[bufferPaths.size()];
			for (int k : bufferPaths.keySet().toArray(keys)) {
				if (k < index) {
					releaseIndex(k);
				}
				if (k > nextIndex) {
					releaseIndex(k);
				}
			}

			if (reqHeaders.containsKey("range")) {
				// a range request releases the buffered data of this index
				releaseIndex(index);
			}

			String connHeader = reqHeaders.get("connection");
			// A keep-alive request without a range asks upstream for bytes=0-, which parses below
			// to the full range and takes the whole-content branch.
			if (connHeader != null && connHeader.equals("keep-alive")) {
				if (reqHeaders.containsKey("range") == false) {
					reqHeaders.put("range", "bytes=0-");
				}
			}

			// Stream headers override client headers under lowercased names, and the value
			// DELETE_ME removes that header instead.
			if (streamInfo.getHeaders() != null) {
				for (String key : streamInfo.getHeaders().keySet()) {
					String value = streamInfo.getHeaders().get(key);
					if ("DELETE_ME".equals(value)) {
						reqHeaders.remove(key.toLowerCase());
					}
					else {
						reqHeaders.put(key.toLowerCase(), value);
					}
				}
			}

			HttpURLConnection conn = null;
			InputStream inputStream = null;

			// A connection stored by the pre-download for this index is reused as is, so the
			// headers built above are not sent for it.
			if (connections.containsKey(index)) {
				conn = connections.get(index);
			}
			else {
				conn = openDirectConnection(streamUrl, reqHeaders);
				Log.d("mediaplay", "direct response code: " + conn.getResponseCode() + ", index: " + index);
			}

			// Only the first value of each header is copied; HttpURLConnection puts the status
			// line under a null key, which is skipped.
			Map<String, List<String>> respHeaders = conn.getHeaderFields();
			for (String key: respHeaders.keySet()) {
				if (key != null) {
					result.addHeader(key, respHeaders.get(key).get(0));
				}
			}
			// chunked transfer encoding is dropped for iqiyi cache streams
			if (streamUrl.contains("cache.m.iqiyi") && "chunked".equals(result.headers.get("Transfer-Encoding"))) {
				result.headers.remove("Transfer-Encoding");
			}

			// A request with icy-metadata gets headers only, and the connection is closed unless
			// it belongs to the connections map.
			boolean binaryStream = reqHeaders.get("icy-metadata") != null;
			if (binaryStream) {
				if (!connections.containsKey(index)) {
					conn.disconnect();
				}
				return result;
			}

			// find content length
			long contentLength = 0;
			if (respHeaders.get("Content-Length") != null) {
				contentLength = Long.valueOf(respHeaders.get("Content-Length").get(0));
			}
			// Content-Range overrides Content-Length: for bytes 100-199/1000 the length is 1000,
			// not the 100 bytes sent.
			if (respHeaders.containsKey("Content-Range")) {
				contentLength = Long.valueOf(respHeaders.get("Content-Range").get(0).split("/")[1]);
			}

			// Spans 0 to contentLength-1; with an unknown length of 0 the end is -1 and the length
			// 0.
			ByteRange fullRange = new ByteRange(0, contentLength - 1, contentLength);
			List<ByteRange> rangeList = new ArrayList<>();
			String rangeHeader = reqHeaders.get("range");
			if (rangeHeader != null && contentLength > 0) {
				// Accepts a comma list of start-end pairs with either bound optional; any other
				// form gets 416 with the total length.
				if (!rangeHeader.matches("^bytes=\\d*-\\d*(,\\d*-\\d*)*$")) {
					result.addHeader("Content-Range", "bytes */" + contentLength);
					result.status = "416 Requested Range Not Satisfiable";
					conn.disconnect();
					return result;
				} else {
					if (rangeList.isEmpty()) {
						String[] ranges = rangeHeader.substring(6).split(",");
						for (String range : ranges) {
							// An empty bound parses to -1: for 1000 bytes, -500 gives 500-999,
							// 200- gives 200-999, and an end past 999 is clamped.
							long start = parseRangeBound(range, 0, range.indexOf("-"));
							long end = parseRangeBound(range, range.indexOf("-") + 1, range.length());
							if (start == -1) {
								start = Math.max(0, contentLength - end);
								end = contentLength - 1;
							}
							else if (end == -1 || end > contentLength - 1) {
								end = contentLength - 1;
							}

							// A start beyond the end, such as 900-100 or 1500- on 1000 bytes, is
							// answered with 416.
							if (start > end) {
								result.addHeader("Content-Range", "bytes */" + contentLength);
								result.status = "416 Requested Range Not Satisfiable";
								conn.disconnect();
								return result;
							}
							rangeList.add(new ByteRange(start, end, contentLength));
						}
					}
				}
			}

			// find media type
			String mimeType = respHeaders.containsKey("Content-Type") ? respHeaders.get("Content-Type").get(0) : null;
			if (mimeType == null) {
				mimeType = "application/octet-stream";
			}

			if (!mimeType.startsWith("text") && !mimeType.startsWith("image")) {
				String negotiation = reqHeaders.get("Accept");
				if (negotiation != null && acceptsType(negotiation, mimeType)) {
					// the outcome of the Accept check is not used
				}
			}

			result.addHeader("Accept-Ranges", "bytes");

			// A buffered file is read back through the local server, which is told its path and
			// the full content length.
			if (bufferPaths.containsKey(index)) {
				String bufferFile = bufferPaths.get(index);
				if (new File(bufferFile).exists()) {
					// the buffered file is served through the local media server
					conn = (HttpURLConnection) new URL("http://127.0.0.1:" + mediaServer.getPort() + "/media/file?filePath=" + bufferFile + "&length=" + fullRange.length).openConnection();
					conn.setRequestMethod("GET");
					conn.setConnectTimeout(60000);
					conn.setReadTimeout(30000);
					conn.setDoInput(true);
					conn.getResponseCode();

					inputStream = conn.getInputStream();
				}
				else {
					Log.w("mediaplay", "buffer file not exist!");

					// When the buffer file is missing, a pre-download for this index is stopped
					// and forgotten, and a fresh upstream connection is opened with the merged
					// headers.
					if (preDownloader != null && preDownloader.getIndex() == index) {
						preDownloader.setTimedOut(true);
						preDownloader.halt();

						bufferPaths.remove(index);
						connections.remove(index);
					}

					conn.disconnect();
					conn = openDirectConnection(streamUrl, reqHeaders);
					Log.d("mediaplay", "pre download failed, direct response code: " + conn.getResponseCode() + ", index: " + index);
					inputStream = conn.getInputStream();
				}
			}
			else {
				inputStream = conn.getInputStream();
			}

			if (contentLength <= 0) {
				// With an unknown length the body is attached even when needsBody is false, and no
				// range headers are set.
				attachStream(inputStream, result, fullRange.start, fullRange.length);
				return result;
			} else {
				// A single range other than the full one gets 206: bytes=0-99 of 1000 gives
				// Content-Range bytes 0-99/1000 and Content-Length 100.
				if (!rangeList.isEmpty() && (rangeList.get(0).start != fullRange.start || rangeList.get(0).end != fullRange.end)) {
					if (rangeList.size() == 1) {
						ByteRange requestedRange = rangeList.get(0);
						result.addHeader("Content-Range", "bytes " + requestedRange.start + "-" + requestedRange.end + "/" + requestedRange.total);
						result.addHeader("Content-Length", String.valueOf(requestedRange.length));
						result.status = "206 Partial Content";

						if (needsBody) {
							attachStream(inputStream, result, requestedRange.start, requestedRange.length);
						}
						return result;
					} else if (rangeList.size() > 1) {
						// the upstream was asked for the same ranges: its answer goes on as it came, its own
						// multipart body or the whole content
						result.status = conn.getResponseCode() + " " + conn.getResponseMessage();

						if (needsBody) {
							attachStream(inputStream, result, fullRange.start, fullRange.length);
						}
						return result;
					}
				} else {
					// The full content and empty range lists end here with a Content-Range over
					// the whole length; Content-Length is added only with a body.
					result.addHeader("Content-Range", "bytes " + fullRange.start + "-" + fullRange.end + "/" + fullRange.total);

					if (needsBody) {
						result.addHeader("Content-Length", String.valueOf(fullRange.length));
						attachStream(inputStream, result, fullRange.start, fullRange.length);
					}

					return result;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Sends every merged header; the request is made only when the caller first reads the response
	 * code or stream.
	 */
	private HttpURLConnection openDirectConnection(String url, Map<String, String> headers) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(60000);
		conn.setReadTimeout(30000);
		for (String key: headers.keySet()) {
			conn.addRequestProperty(key, headers.get(key));
		}
		conn.setDoInput(true);

		return conn;
	}

	private static boolean acceptsType (String negotiation, String mimeType)
	{
		String[] negotiationArr = negotiation.split ("\\s*(,|;)\\s*");

		Arrays.sort (negotiationArr);

		return Arrays.binarySearch (negotiationArr, mimeType) > -1
			|| Arrays.binarySearch (negotiationArr, mimeType.replaceAll("/.*$", "/*")) > -1
			|| Arrays.binarySearch (negotiationArr, "*/*") > -1;
	}

	private static long parseRangeBound (String range, int start, int end) {
		// The substring between the given offsets is one bound; an empty one yields -1.
		range = range.substring (start, end);
		return range.length () > 0? Long.parseLong (range): -1;
	}

	private static void attachStream(InputStream is, ProxyServer.Response result, long startOffset, long length) {
		// The response takes the stream as its body with the given length to send.
		result.data = is;
		result.length = length;
		System.out.println();
	}

	/**
	 * Thread that fetches url from byte 0 into a temp file named temp plus the index in the
	 * server's buffer directory. It records the connection and path under that index so serve can
	 * reuse them. Other threads set stopped and timedOut through halt and setTimedOut.
	 */
	class PreDownloader extends Thread {
		private int index;
		private String url;
		private Map<String, String> headers;
		private boolean stopped;
		private boolean timedOut;

		public int getIndex() {
			return index;
		}

		private HttpURLConnection openPreConnection() throws IOException {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(60000);
			conn.setReadTimeout(30000);

			// The client's range is dropped and bytes=0- is forced so the whole file is stored.
			for (String key: headers.keySet()) {
				if (key.equals("range")) {
					continue;
				}
				conn.addRequestProperty(key, headers.get(key));
			}
			conn.addRequestProperty("range", "bytes=0-");

			conn.setDoInput(true);

			return conn;
		}

		private void download(HttpURLConnection conn) {
			FileOutputStream fos = null;
			InputStream inputStream = null;
			File tempFile = null;
			String path = null;

			try {
				tempFile = new File(mediaServer.getBufferDir(), "temp" + index);
				path = tempFile.getAbsolutePath();

				// The connection is recorded before reading, and the path only once the input
				// stream has opened.
				connections.put(index, conn);

				inputStream = conn.getInputStream();
				bufferPaths.put(index, path);

				if (tempFile.exists()) {
					tempFile.delete();
				}
				fos = new FileOutputStream(bufferPaths.get(index));

				byte[] buf = new byte[10240];
				int len;
				// halt is checked after each read, so one pending read can still finish before the
				// loop stops.
				while ((len = inputStream.read(buf)) > 0) {
					if (!stopped) {
						fos.write(buf, 0, len);
					} else {
						break;
					}
				}
			} catch (IOException e) {
				if (e instanceof SocketTimeoutException) {
					// Only a socket timeout forgets this index and marks the file for deletion;
					// other I/O errors keep both entries.
					connections.remove(index);
					bufferPaths.remove(index);
					timedOut = true;
				}
				e.printStackTrace();
			} finally {
				try {
					if (inputStream != null) inputStream.close();
					if (fos != null) fos.close();

					// The partial file is deleted only when timedOut is set, by a timeout here or
					// by releaseIndex or serve.
					if (timedOut && path != null && (tempFile = new File(path)).exists()) {
						tempFile.delete();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void run() {
			try {
				HttpURLConnection conn = openPreConnection();
				int respCode = conn.getResponseCode();

				Log.d("mediaplay", "pre download, response code: " + respCode);

				// Only 200 and 206 responses are downloaded; any other code leaves no file and no
				// entries.
				if (respCode == HttpURLConnection.HTTP_OK || respCode == HttpURLConnection.HTTP_PARTIAL) {
					download(conn);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		public void halt() {
			stopped = true;
		}

		public void setTimedOut(boolean timedOut) {
			this.timedOut = timedOut;
		}
	}

	protected class ByteRange {
		long start;
		long end;
		long length;
		long total;
		public ByteRange (long low, long high, long totalLength) {
			start = low;
			end = high;
			// The end is inclusive, so 0 to 99 has length 100.
			length = high - low + 1;
			total = totalLength;
		}
	}
}

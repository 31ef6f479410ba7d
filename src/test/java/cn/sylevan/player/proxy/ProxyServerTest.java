package cn.sylevan.player.proxy;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The local media proxy as the app starts it, against an upstream media server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the proxy needs only a Context
public class ProxyServerTest {
	/**
	 * Byte i holds (byte)(i*7), so every range has its own content: byte 100 is 700 mod 256 = 188,
	 * stored as -68.
	 */
	private static final byte[] MEDIA = new byte[1000];
	static {
		for (int i = 0; i < MEDIA.length; i++) MEDIA[i] = (byte) (i * 7);
	}
	/**
	 * Written by the upstream thread and read by the test thread, hence a thread-safe list.
	 */
	private final List<List<String>> upstreamSaw = new CopyOnWriteArrayList<>();
	private ServerSocket upstream;
	private ProxyServer proxy;

	@Before
	public void setUp() throws IOException {
		// Port 0 lets the system pick a free port; the backlog is 50 and the socket listens only
		// on loopback.
		upstream = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			try {
				while (true) serveUpstream(upstream.accept());
			} catch (IOException closed) {
			}
		});
		// A daemon thread cannot keep the JVM alive if the accept loop is still blocked.
		t.setDaemon(true);
		t.start();
		proxy = new ProxyServer(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() throws IOException {
		// Stops the proxy before closing the upstream; closing the upstream makes accept throw,
		// which ends the serving thread.
		proxy.stop();
		upstream.close();
	}

	/** The upstream media server: answers with MEDIA, honouring "Range: bytes=a-b". */
	private void serveUpstream(Socket s) throws IOException {
		// The socket is closed after one response, matching the Connection: close header sent.
		try (s) {
			// ISO-8859-1 maps each byte to one char, so header lines read byte for byte.
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), ISO_8859_1));
			List<String> lines = new ArrayList<>();
			// Reads header lines up to the blank line or the end of stream; any request body is
			// ignored.
			for (String l = in.readLine(); l != null && !l.isEmpty(); l = in.readLine()) lines.add(l);
			upstreamSaw.add(lines);
			// All Range headers are joined with commas and matches() needs the whole string to be
			// one range. So "bytes=0-9,20-29" or "bytes=x-1" falls through to a full 200 answer.
			Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.join(",", header(lines, "Range")));
			int start = 0, end = MEDIA.length - 1;
			String head = "HTTP/1.1 200 OK\r\n";
			if (m.matches()) {
				start = Integer.parseInt(m.group(1));
				// An open end such as "bytes=100-" keeps end at 999, and a larger end is clamped
				// to 999.
				if (!m.group(2).isEmpty()) end = Math.min(end, Integer.parseInt(m.group(2)));
				// For "bytes=100-199" this sends "Content-Range: bytes 100-199/1000", and the
				// length computed below is 199-100+1 = 100.
				head = "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + start + "-" + end + "/" + MEDIA.length + "\r\n";
			}
			head += "Content-Type: video/mp4\r\nContent-Length: " + (end - start + 1) + "\r\nConnection: close\r\n\r\n";
			s.getOutputStream().write(head.getBytes(ISO_8859_1));
			s.getOutputStream().write(MEDIA, start, end - start + 1);
		}
	}

	/**
	 * Collects the trimmed value of every line whose name matches case-insensitively, including
	 * its colon, so "Range:" never matches a longer header name; returns an empty list when none
	 * matches.
	 */
	private static List<String> header(List<String> lines, String name) {
		List<String> values = new ArrayList<>();
		for (String l : lines) {
			if (l.regionMatches(true, 0, name + ":", 0, name.length() + 1)) values.add(l.substring(name.length() + 1).trim());
		}
		return values;
	}

	/**
	 * The stream URL points at the upstream's chosen port, and the JSON goes URL-encoded into the
	 * json query parameter.
	 */
	private String proxyPath(Map<String, String> headers) {
		StreamInfo info = new StreamInfo();
		info.setPageUrl("http://videos.example/play/1");
		info.setStreamUrl("http://127.0.0.1:" + upstream.getLocalPort() + "/video.mp4");
		info.setHeaders(headers);
		return "/media/proxy?json=" + Uri.encode(info.toJson());
	}

	private static HttpURLConnection get(String path, String... headers) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:10195" + path).openConnection();
		// Headers are taken as name, value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < headers.length; i += 2) c.setRequestProperty(headers[i], headers[i + 1]);
		return c;
	}

	@Test
	public void proxiedRangeRequestReturnsTheBytesWithTheStreamHeaders() throws IOException {
		Map<String, String> headers = new HashMap<>();
		headers.put("Referer", "http://videos.example/play/1");
		headers.put("User-Agent", "SiteAgent");
		// The stream asks for User-Agent SiteAgent while the player sends PlayerAgent; the
		// upstream must receive SiteAgent, so the stream's headers win.
		HttpURLConnection c = get(proxyPath(headers), "Range", "bytes=100-199", "User-Agent", "PlayerAgent");

		assertEquals(206, c.getResponseCode());
		assertEquals("bytes 100-199/1000", c.getHeaderField("Content-Range"));
		assertArrayEquals(Arrays.copyOfRange(MEDIA, 100, 200), c.getInputStream().readAllBytes());
		// Index 0 is the only upstream request this test makes.
		List<String> saw = upstreamSaw.get(0);
		assertEquals(List.of("bytes=100-199"), header(saw, "Range"));
		assertEquals(List.of("http://videos.example/play/1"), header(saw, "Referer"));
		assertEquals(List.of("SiteAgent"), header(saw, "User-Agent"));
	}

	@Test
	public void rules() throws IOException {
		// a DELETE_ME value removes that request header on the way upstream (no Range asked: the whole answer)
		Map<String, String> headers = new HashMap<>();
		headers.put("X-Player-Id", "DELETE_ME");
		// The player sends X-Player-Id: 42, and the stream's DELETE_ME value for that header must
		// keep it from the upstream.
		assertEquals(200, get(proxyPath(headers), "X-Player-Id", "42").getResponseCode());
		assertEquals(List.of(), header(upstreamSaw.get(0), "X-Player-Id"));
		// a range the proxy cannot parse
		assertEquals(416, get(proxyPath(new HashMap<>()), "Range", "bytes=x-1").getResponseCode());
		// a local file that is not there
		assertEquals(500, get("/media/file?filePath=/no/such/file&length=10").getResponseCode());
		// any other path
		assertEquals(501, get("/media/thumbnails").getResponseCode());
	}

	/** Several ranges in one request: the upstream answered them with the whole content, and the player gets it whole. */
	@Test
	public void severalRangesGetTheUpstreamsAnswer() throws IOException {
		HttpURLConnection c = get(proxyPath(new HashMap<>()), "Range", "bytes=0-9,20-29");

		assertEquals(200, c.getResponseCode());
		assertArrayEquals(MEDIA, c.getInputStream().readAllBytes());
	}

	/** A video of the phone's by its content address: the length sent is the video's, past 2 GB too. */
	@Test
	public void contentAddressSendsTheVideosLength() throws IOException {
		File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "film.mp4");
		try (RandomAccessFile f = new RandomAccessFile(video, "rw")) {
			// 3L << 30 is 3,221,225,472 bytes, past Integer.MAX_VALUE (2,147,483,647), so the
			// length only survives as a long; setLength sizes the file without writing its data.
			f.setLength(3L << 30); // a long film in HD
		}
		// Registers Videos under the authority videos.phone, so the content address below reaches
		// it.
		Robolectric.setupContentProvider(Videos.class, "videos.phone");
		HttpURLConnection c = get("/media/resource?filePath=" + Uri.encode("content://videos.phone/film.mp4"));
		// HEAD asks for the headers only, so none of the 3 GB is sent.
		c.setRequestMethod("HEAD");

		assertEquals(200, c.getResponseCode());
		assertEquals(3L << 30, c.getContentLengthLong());
		video.delete();
	}

	/** The phone's videos, each a file of the app's by its name. */
	public static class Videos extends ContentProvider {
		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			return ParcelFileDescriptor.open(new File(getContext().getFilesDir(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return "video/mp4";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}

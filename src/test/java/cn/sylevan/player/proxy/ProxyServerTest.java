package cn.sylevan.player.proxy;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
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
	private static final byte[] MEDIA = new byte[1000];
	static {
		for (int i = 0; i < MEDIA.length; i++) MEDIA[i] = (byte) (i * 7);
	}
	private final List<List<String>> upstreamSaw = new CopyOnWriteArrayList<>();
	private ServerSocket upstream;
	private ProxyServer proxy;

	@Before
	public void setUp() throws IOException {
		upstream = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			try {
				while (true) serveUpstream(upstream.accept());
			} catch (IOException closed) {
			}
		});
		t.setDaemon(true);
		t.start();
		proxy = new ProxyServer(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() throws IOException {
		proxy.stop();
		upstream.close();
	}

	/** The upstream media server: answers with MEDIA, honouring "Range: bytes=a-b". */
	private void serveUpstream(Socket s) throws IOException {
		try (s) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), ISO_8859_1));
			List<String> lines = new ArrayList<>();
			for (String l = in.readLine(); l != null && !l.isEmpty(); l = in.readLine()) lines.add(l);
			upstreamSaw.add(lines);
			Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.join(",", header(lines, "Range")));
			int start = 0, end = MEDIA.length - 1;
			String head = "HTTP/1.1 200 OK\r\n";
			if (m.matches()) {
				start = Integer.parseInt(m.group(1));
				if (!m.group(2).isEmpty()) end = Math.min(end, Integer.parseInt(m.group(2)));
				head = "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + start + "-" + end + "/" + MEDIA.length + "\r\n";
			}
			head += "Content-Type: video/mp4\r\nContent-Length: " + (end - start + 1) + "\r\nConnection: close\r\n\r\n";
			s.getOutputStream().write(head.getBytes(ISO_8859_1));
			s.getOutputStream().write(MEDIA, start, end - start + 1);
		}
	}

	private static List<String> header(List<String> lines, String name) {
		List<String> values = new ArrayList<>();
		for (String l : lines) {
			if (l.regionMatches(true, 0, name + ":", 0, name.length() + 1)) values.add(l.substring(name.length() + 1).trim());
		}
		return values;
	}

	private String proxyPath(Map<String, String> headers) {
		StreamInfo info = new StreamInfo();
		info.setPageUrl("http://videos.example/play/1");
		info.setStreamUrl("http://127.0.0.1:" + upstream.getLocalPort() + "/video.mp4");
		info.setHeaders(headers);
		return "/media/proxy?json=" + Uri.encode(info.toJson());
	}

	private static HttpURLConnection get(String path, String... headers) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:10195" + path).openConnection();
		for (int i = 0; i < headers.length; i += 2) c.setRequestProperty(headers[i], headers[i + 1]);
		return c;
	}

	@Test
	public void proxiedRangeRequestReturnsTheBytesWithTheStreamHeaders() throws IOException {
		Map<String, String> headers = new HashMap<>();
		headers.put("Referer", "http://videos.example/play/1");
		headers.put("User-Agent", "SiteAgent");
		HttpURLConnection c = get(proxyPath(headers), "Range", "bytes=100-199", "User-Agent", "PlayerAgent");

		assertEquals(206, c.getResponseCode());
		assertEquals("bytes 100-199/1000", c.getHeaderField("Content-Range"));
		assertArrayEquals(Arrays.copyOfRange(MEDIA, 100, 200), c.getInputStream().readAllBytes());
		List<String> saw = upstreamSaw.get(0);
		assertEquals(List.of("bytes=100-199"), header(saw, "Range"));
		assertEquals(List.of("http://videos.example/play/1"), header(saw, "Referer"));
		assertEquals(List.of("SiteAgent"), header(saw, "User-Agent"));
	}

	@Test
	public void rules() throws IOException {
		// a DELETE_ME value removes that request header on the way upstream
		Map<String, String> headers = new HashMap<>();
		headers.put("X-Player-Id", "DELETE_ME");
		assertEquals(206, get(proxyPath(headers), "X-Player-Id", "42").getResponseCode());
		assertEquals(List.of(), header(upstreamSaw.get(0), "X-Player-Id"));
		// a range the proxy cannot parse
		assertEquals(416, get(proxyPath(new HashMap<>()), "Range", "bytes=x-1").getResponseCode());
		// a local file that is not there
		assertEquals(500, get("/media/file?filePath=/no/such/file&length=10").getResponseCode());
		// any other path
		assertEquals(501, get("/media/thumbnails").getResponseCode());
	}
}

// Stands in for the servers the app talks to: the video service's JSON calls, the Lua script server, the video
// site and its media. All listen on 127.0.0.1 (ports 80, 8080, 8081); stubs/hosts maps the *.example names here
// and the Host header picks the server. Data comes from one catalog file, stubs/catalog.json.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class StandIns {

	public static final int[] PORTS = { 80, 8080, 8081 };

	/** Servers by host name; a host without an entry gets 404. */
	public static final Map<String, HttpHandler> HOSTS = new ConcurrentHashMap<String, HttpHandler>();

	static {
		HOSTS.put("lua.scripts.example", new LuaScripts());
		HOSTS.put("lua.example", new VideoSite());
		HOSTS.put("site.example", new VideoSite());
		HOSTS.put("media.example", new Media());
		HOSTS.put("livestream.player.example", new Media());
		HOSTS.put(System.getProperty("live.stream.ip", "203.0.113.154"), new Media()); // the live host's address
		for (String host : VideoService.HOSTS) {
			HOSTS.put(host, new VideoService());
		}
	}

	private StandIns() {
	}

	/** Starts the servers once per JVM (the mark is a system property, so every class loader sees it). */
	public static synchronized void start() throws IOException {
		if (System.getProperty("standin.up") != null) {
			return;
		}
		for (int port : PORTS) {
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
			server.createContext("/", StandIns::route);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "standin");
				t.setDaemon(true);
				return t;
			}));
			server.start();
		}
		System.setProperty("standin.up", "1");
	}

	static void route(HttpExchange ex) throws IOException {
		try {
			String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
			HttpHandler handler = HOSTS.get(host);
			if (handler == null) {
				send(ex, 404, "text/plain", "no such host");
			} else {
				handler.handle(ex);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		send(ex, status, type, body.getBytes("UTF-8"));
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
		if (!head) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}
}

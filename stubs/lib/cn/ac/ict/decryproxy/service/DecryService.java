// Stand-in for the decrypting stream proxy service: serves 127.0.0.1:28082/decry/proxy?dest=... as a plain pass-through.
package cn.ac.ict.decryproxy.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each request GET /decry/proxy?dest=host/path (the stream URL without "http://") is fetched from
 * http://dest, with the request's Range, and its status, type, length and bytes are sent back.
 */
public class DecryService extends Service {

	private static final String TAG = "DecryService";
	public static final int PORT = 28082;
	private static final String PREFIX = "/decry/proxy?dest=";

	private ServerSocket serverSocket;
	private ExecutorService executor;

	@Override
	public void onCreate() {
		super.onCreate();
		executor = Executors.newCachedThreadPool();
		try {
			serverSocket = new ServerSocket();
			serverSocket.setReuseAddress(true);
			serverSocket.bind(new InetSocketAddress("127.0.0.1", PORT));
		} catch (IOException e) {
			Log.e(TAG, "can't listen on " + PORT, e);
			return;
		}
		executor.execute(() -> {
			while (!serverSocket.isClosed()) {
				try {
					Socket socket = serverSocket.accept();
					executor.execute(() -> serve(socket));
				} catch (IOException e) {
					if (!serverSocket.isClosed())
						Log.e(TAG, "accept", e);
				}
			}
		});
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		try {
			if (serverSocket != null)
				serverSocket.close();
		} catch (IOException ignored) {
		}
		executor.shutdownNow();
		super.onDestroy();
	}

	private void serve(Socket socket) {
		HttpURLConnection connection = null;
		try (Socket client = socket) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
			String[] requestLine = String.valueOf(reader.readLine()).split(" ");
			String range = null;
			for (String line = reader.readLine(); line != null && !line.isEmpty(); line = reader.readLine())
				if (line.regionMatches(true, 0, "Range:", 0, 6))
					range = line.substring(6).trim();
			OutputStream out = client.getOutputStream();
			if (requestLine.length < 2 || !requestLine[1].startsWith(PREFIX)) {
				out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				return;
			}
			connection = (HttpURLConnection) new URL("http://" + requestLine[1].substring(PREFIX.length())).openConnection();
			if (range != null)
				connection.setRequestProperty("Range", range);
			int status = connection.getResponseCode();
			StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append(' ')
					.append(connection.getResponseMessage()).append("\r\n");
			for (String name : new String[] { "Content-Type", "Content-Length", "Content-Range", "Accept-Ranges" }) {
				String value = connection.getHeaderField(name);
				if (value != null)
					head.append(name).append(": ").append(value).append("\r\n");
			}
			out.write(head.append("Connection: close\r\n\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			if (in != null) {
				try (InputStream body = in) {
					byte[] buffer = new byte[16384];
					for (int count; (count = body.read(buffer)) != -1;)
						out.write(buffer, 0, count);
				}
			}
			out.flush();
		} catch (IOException e) {
			Log.w(TAG, "proxy request ended: " + e);
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}

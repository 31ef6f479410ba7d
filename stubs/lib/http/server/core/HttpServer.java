// Stands in for the small embedded HTTP/1.1 server library (http.server.core) that ProxyServer extends.
package http.server.core;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

public class HttpServer {
	private final int port;
	private final File rootDir;
	private final ServerSocket serverSocket;
	private final Thread acceptThread;
	private final Set<Socket> sockets = new HashSet<Socket>();
	private final ThreadLocal<OutputStream> currentOut = new ThreadLocal<OutputStream>();

	/** Binds 127.0.0.1:port and starts serving at once. */
	public HttpServer(int port, File rootDir) throws IOException {
		this.port = port;
		this.rootDir = rootDir;
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		acceptThread = new Thread("HttpServer:" + port) {
			@Override
			public void run() {
				while (!serverSocket.isClosed()) {
					try {
						final Socket s = serverSocket.accept();
						synchronized (sockets) {
							sockets.add(s);
						}
						new Thread("HttpSession:" + port) {
							@Override
							public void run() {
								handle(s);
							}
						}.start();
					} catch (IOException e) {
						// closed by stop()
					}
				}
			}
		};
		acceptThread.setDaemon(true);
		acceptThread.start();
	}

	public int getPort() {
		return port;
	}

	public File getRootDir() {
		return rootDir;
	}

	/** Where temporary data of the server's users goes: the root folder itself. */
	public File getBufferDir() {
		return rootDir;
	}

	/** Stops listening and closes the open connections. */
	public void stop() {
		try {
			serverSocket.close();
			acceptThread.join(2000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		synchronized (sockets) {
			for (Socket s : sockets) {
				try {
					s.close();
				} catch (IOException e) {
				}
			}
			sockets.clear();
		}
	}

	/**
	 * Answers one request. Header names are lower-cased, query parameters decoded.
	 * Returns null to let serveFile answer from the root folder.
	 */
	public Response serve(String uri, String method, Properties header, Properties parms, Properties files) {
		return null;
	}

	/** Sends the file uri names under the root folder on the current connection. */
	protected void serveFile(String filename, String method, Properties header, Properties parms, Properties files) {
		Response res;
		File f = new File(rootDir, filename);
		try {
			if (!f.getCanonicalPath().startsWith(rootDir.getCanonicalPath()) || !f.isFile()) {
				res = new Response("404 Not Found");
			} else {
				res = new Response();
				res.data = new FileInputStream(f);
				res.length = f.length();
			}
			send(currentOut.get(), res, method, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void handle(Socket s) {
		try {
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			currentOut.set(out);
			boolean keepAlive = true;
			while (keepAlive) {
				String line = readLine(in);
				if (line == null || line.length() == 0) {
					break;
				}
				String[] req = line.split(" ");
				if (req.length < 2) {
					send(out, new Response("400 Bad Request"), "GET", false);
					break;
				}
				String method = req[0];
				String uri = req[1];
				Properties parms = new Properties();
				int q = uri.indexOf('?');
				if (q >= 0) {
					decodeParms(uri.substring(q + 1), parms);
					uri = uri.substring(0, q);
				}
				uri = decode(uri);
				Properties header = new Properties();
				while ((line = readLine(in)) != null && line.length() > 0) {
					int c = line.indexOf(':');
					if (c > 0) {
						header.put(line.substring(0, c).trim().toLowerCase(Locale.US), line.substring(c + 1).trim());
					}
				}
				String conn = header.getProperty("connection", "");
				keepAlive = req.length > 2 && req[2].equals("HTTP/1.1") ? !conn.equalsIgnoreCase("close") : conn.equalsIgnoreCase("keep-alive");
				long bodyLen = Long.parseLong(header.getProperty("content-length", "0"));
				while (bodyLen > 0) {
					long n = in.skip(bodyLen);
					if (n <= 0) {
						break;
					}
					bodyLen -= n;
				}
				Properties files = new Properties();
				Response res = serve(uri, method, header, parms, files);
				if (res == null) {
					serveFile(uri, method, header, parms, files);
				} else {
					keepAlive = send(out, res, method, keepAlive);
				}
			}
		} catch (IOException e) {
			// the peer went away
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
			synchronized (sockets) {
				sockets.remove(s);
			}
		}
	}

	/**
	 * Writes the response: Content-Length is the response's length; a response whose headers ask for
	 * chunked transfer is sent chunked; a body of unknown length (length <= 0) runs to the end of its
	 * data and closes the connection. Returns whether the connection can carry another request.
	 */
	private boolean send(OutputStream out, Response res, String method, boolean keepAlive) throws IOException {
		boolean body = res.data != null && !"HEAD".equals(method);
		boolean chunked = false;
		StringBuilder sb = new StringBuilder("HTTP/1.1 ").append(res.status).append("\r\n");
		for (Enumeration<?> e = res.headers.keys(); e.hasMoreElements(); ) {
			String name = (String) e.nextElement();
			String value = res.headers.getProperty(name);
			if (name.equalsIgnoreCase("Content-Length") || name.equalsIgnoreCase("Connection")) {
				continue;
			}
			if (name.equalsIgnoreCase("Transfer-Encoding")) {
				if (!body || !value.equalsIgnoreCase("chunked")) {
					continue;
				}
				chunked = true;
			}
			sb.append(name).append(": ").append(value).append("\r\n");
		}
		if (!chunked) {
			if (res.data == null) {
				sb.append("Content-Length: 0\r\n");
			} else if (res.length > 0) {
				sb.append("Content-Length: ").append(res.length).append("\r\n");
			} else {
				keepAlive = false;
			}
		}
		sb.append("Connection: ").append(keepAlive ? "keep-alive" : "close").append("\r\n\r\n");
		out.write(sb.toString().getBytes("ISO-8859-1"));
		try {
			if (body) {
				byte[] buf = new byte[16384];
				long left = chunked || res.length <= 0 ? Long.MAX_VALUE : res.length;
				int n;
				while (left > 0 && (n = res.data.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
					if (chunked) {
						out.write((Integer.toHexString(n) + "\r\n").getBytes("ISO-8859-1"));
						out.write(buf, 0, n);
						out.write("\r\n".getBytes("ISO-8859-1"));
					} else {
						out.write(buf, 0, n);
					}
					left -= n;
				}
				if (chunked) {
					out.write("0\r\n\r\n".getBytes("ISO-8859-1"));
				} else if (res.length > 0 && left > 0) {
					keepAlive = false; // the data ended before the length sent
				}
			}
			out.flush();
		} finally {
			if (res.data != null) {
				res.data.close();
			}
		}
		return keepAlive;
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				sb.append((char) c);
			}
		}
		return c == -1 && sb.length() == 0 ? null : sb.toString();
	}

	private static void decodeParms(String query, Properties parms) {
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int e = pair.indexOf('=');
			if (e < 0) {
				parms.put(decode(pair), "");
			} else {
				parms.put(decode(pair.substring(0, e)), decode(pair.substring(e + 1)));
			}
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** One answer: status line text, headers, and a body of length bytes (0 or less: until the data ends). */
	public class Response {
		public String status = "200 OK";
		public InputStream data;
		public long length;
		public Properties headers = new Properties();

		public Response() {
		}

		public Response(String status) {
			this.status = status;
		}

		public void addHeader(String name, String value) {
			headers.put(name, value);
		}
	}
}

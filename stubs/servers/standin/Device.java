// Stands in for the TV device the client finds and casts to (hardware): answers ["PING"] on UDP 16120 with its ssid
// and ip, and on TCP <ip>:16121 keeps a player state behind one-line JSON commands, one command per connection.
// The videos it plays are the catalog's (an episode's web page, or a series by id). Several devices can run at once:
// each binds UDP 16120 with SO_REUSEADDR, so every one of them gets the broadcast.
package standin;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Device implements Closeable {

	public static final int SCAN_PORT = 16120;
	public static final int CONTROL_PORT = 16121;
	static final int MAX_VOLUME = 15;

	final String ssid;
	final String ip;
	private final DatagramSocket udp;
	private final ServerSocket tcp;

	// the player: nothing loaded while name is null
	private String name;
	private String subTitle;
	private String imageUrl;
	private JSONObject series; // the catalog video when a series plays
	private int episode;
	private int duration;
	private int position; // at the time 'since' while playing
	private long since;
	private boolean playing;
	private int volume = MAX_VOLUME / 2;

	private Device(String ssid, String ip) throws IOException {
		this.ssid = ssid;
		this.ip = ip;
		udp = new DatagramSocket(null);
		udp.setReuseAddress(true);
		udp.bind(new InetSocketAddress(SCAN_PORT));
		tcp = new ServerSocket();
		tcp.setReuseAddress(true);
		tcp.bind(new InetSocketAddress(InetAddress.getByName(ip), CONTROL_PORT));
	}

	/** Starts a device answering as ssid on ip (a loopback address). */
	public static Device start(String ssid, String ip) throws IOException {
		final Device device = new Device(ssid, ip);
		daemon(device::answerPings);
		daemon(device::serve);
		return device;
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "device");
		t.setDaemon(true);
		t.start();
	}

	@Override
	public void close() {
		udp.close();
		try {
			tcp.close();
		} catch (IOException e) {
			// closing anyway
		}
	}

	private void answerPings() {
		byte[] buf = new byte[1024];
		while (!udp.isClosed()) {
			try {
				DatagramPacket in = new DatagramPacket(buf, buf.length);
				udp.receive(in);
				JSONArray ping = new JSONArray(new String(buf, 0, in.getLength(), "UTF-8"));
				if (ping.length() == 1 && "PING".equals(ping.optString(0))) {
					byte[] reply = new JSONObject().put("ssid", ssid).put("ip", ip).toString().getBytes("UTF-8");
					udp.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
				}
			} catch (JSONException e) {
				// not a ping
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serve() {
		while (!tcp.isClosed()) {
			try {
				final Socket s = tcp.accept();
				daemon(() -> answer(s));
			} catch (IOException e) {
				// closed
			}
		}
	}

	/** Reads one line, answers one line, closes. */
	private void answer(Socket s) {
		try (Socket socket = s) {
			String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine();
			JSONObject reply;
			try {
				reply = command(new JSONObject(line));
			} catch (JSONException | IOException | NullPointerException e) {
				reply = result(false); // no command, or one the device can't carry out
			}
			OutputStream out = socket.getOutputStream();
			out.write((reply + "\n").getBytes("UTF-8"));
			out.flush();
		} catch (IOException | JSONException e) {
			// the phone went away
		}
	}

	synchronized JSONObject command(JSONObject c) throws JSONException, IOException {
		String command = c.optString("COMMAND");
		switch (command) {
		case "GET_APP_STATUS":
			return status();
		case "PLAY":
			return result(play(c));
		case "PLAY_SERIES2":
			return result(playSeries(c));
		case "PAUSE":
			seek(position());
			playing = false;
			return result(name != null);
		case "RESUME":
			seek(position());
			playing = name != null && position < duration;
			return result(playing);
		case "FF":
			return result(seek(position() + c.getInt("seconds") * 1000));
		case "FB":
			return result(seek(position() - c.getInt("seconds") * 1000));
		case "SEEK_TO":
			return result(seek(c.getInt("position")));
		case "VOL_UP":
			volume = Math.min(MAX_VOLUME, volume + 1);
			return result(true);
		case "VOL_DOWN":
			volume = Math.max(0, volume - 1);
			return result(true);
		case "PLAY_PREVIOUS":
			return result(series != null && episode > 1 && load(series, episode - 1, 0));
		case "PLAY_NEXT":
			return result(series != null && load(series, episode + 1, 0));
		default:
			return result(false);
		}
	}

	private static JSONObject result(boolean success) throws JSONException {
		return new JSONObject().put("success", success);
	}

	/** What plays now; with nothing loaded the position is -1 and the name empty. */
	private JSONObject status() throws JSONException {
		JSONObject s = new JSONObject();
		s.put("video_name", name == null ? "" : name);
		if (subTitle != null) {
			s.put("sub_title", subTitle);
		}
		s.put("image_url", imageUrl == null ? "" : imageUrl);
		s.put("current_position", name == null ? -1 : position());
		s.put("duration", duration);
		s.put("max_volume", MAX_VOLUME);
		s.put("volume", volume);
		s.put("playing", playing);
		s.put("has_previous", series != null && episode > 1);
		return s;
	}

	/** A single title: the episode whose web page is the url. */
	private boolean play(JSONObject c) throws JSONException, IOException {
		URL url = new URL(c.getString("url"));
		Object[] found = Catalog.load().episodeByPage(url.getHost(), url.getPath());
		if (found == null) {
			return false;
		}
		JSONObject video = (JSONObject) found[0];
		series = null;
		episode = (Integer) found[1];
		name = c.getString("name");
		subTitle = null;
		imageUrl = c.optString("image_url");
		return start(video, c.optInt("position"));
	}

	/** A series: the catalog's video by id, from the episode start_num (from 1). */
	private boolean playSeries(JSONObject c) throws JSONException, IOException {
		JSONObject video = Catalog.load().byId("videos", c.getInt("video_id"));
		if (video == null || !load(video, c.getInt("start_num"), c.optInt("position"))) {
			return false;
		}
		name = c.getString("series_name");
		imageUrl = c.optString("image_url");
		return true;
	}

	private boolean load(JSONObject video, int number, int at) throws JSONException {
		JSONArray episodes = video.getJSONArray("episodes");
		if (number < 1 || number > episodes.length()) {
			return false;
		}
		name = video.getString("name");
		series = video;
		episode = number;
		subTitle = "第" + number + "集";
		return start(video, at);
	}

	private boolean start(JSONObject video, int at) throws JSONException {
		duration = video.getJSONArray("episodes").getJSONObject(episode - 1).getInt("seconds") * 1000;
		playing = true;
		return seek(at);
	}

	private int position() {
		if (playing) {
			long now = System.currentTimeMillis();
			position = (int) Math.min(duration, position + now - since);
			since = now;
			playing = position < duration;
		}
		return position;
	}

	private boolean seek(int to) {
		if (name == null) {
			return false;
		}
		position = Math.max(0, Math.min(duration, to));
		since = System.currentTimeMillis();
		return true;
	}
}

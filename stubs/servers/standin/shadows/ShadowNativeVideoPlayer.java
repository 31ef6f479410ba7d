// Stands in for the player's native engine (libqvodplayerutil, libffmpeg-*, libplayer-*) behind NativeVideoPlayer's
// native methods: opening reads the URL over HTTP (or the local file) on the engine's own thread, reporting the
// bytes read as buffering, then prepared, a video size and a duration from the length at the media's fixed bitrate
// (an m3u8 playlist: its #EXTINF times; a live one, without an end, has none); a URL that can't be read reports a stream
// error. While playing the position runs on the clock (Robolectric's, in tests) up to the duration, where it
// reports completion; pause, seek, reset and close do what they say. It renders no picture and no sound.
package standin.shadows;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.Surface;

import cn.sylevan.player.media.NativeVideoPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import standin.Media;

@Implements(NativeVideoPlayer.class)
public class ShadowNativeVideoPlayer {

	/** The size every stream reports. */
	public static final int WIDTH = 640, HEIGHT = 360;
	private static final Pattern EXTINF = Pattern.compile("#EXTINF:([\\d.]+)");

	@RealObject
	private NativeVideoPlayer player;

	private HandlerThread thread;
	private Handler engine;
	private boolean opened, playing, paused, closed = true;
	private int width, height;
	/** In ms; the position is {@code position} plus the time played since {@code startedAt}. */
	private long duration, position, startedAt;

	@Implementation
	protected synchronized int playeropen(String name, double start, int remote, int playFlag) {
		return playeropenEx(name, new String[0], new String[0], start, remote, playFlag);
	}

	@Implementation
	protected synchronized int playeropenEx(final String name, final String[] keys, final String[] values, double start,
			final int remote, int playFlag) {
		stop();
		closed = false;
		position = (long) (start * 1000);
		thread = new HandlerThread("engine");
		thread.start();
		engine = new Handler(thread.getLooper());
		final Handler mine = engine;
		engine.post(() -> open(mine, name, keys, values, remote == 0));
		return 0;
	}

	private void open(Handler mine, String name, String[] keys, String[] values, boolean local) {
		long length;
		byte[] body;
		try {
			InputStream in;
			if (local) {
				File file = new File(name.replaceFirst("^file://", ""));
				in = new FileInputStream(file);
				length = file.length();
			} else {
				HttpURLConnection connection = (HttpURLConnection) new URL(name).openConnection();
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);
				connection.setRequestProperty("Range", "bytes=0-");
				for (int i = 0; i < keys.length; i++) {
					connection.setRequestProperty(keys[i], values[i]);
				}
				if (connection.getResponseCode() >= 400) {
					throw new IOException(name + ": " + connection.getResponseCode());
				}
				String range = connection.getHeaderField("Content-Range");
				length = range != null && range.matches(".*/\\d+") ? Long.parseLong(range.replaceFirst(".*/", ""))
						: connection.getContentLengthLong();
				in = connection.getInputStream();
			}
			body = read(mine, in, length);
		} catch (IOException e) {
			if (current(mine)) {
				player.postEventFromNative(NativeVideoPlayer.ON_ERROR, NativeVideoPlayer.E_STREAM, 0);
			}
			return;
		}
		long ms = (length > 0 ? length : body.length) * 1000L / Media.BYTES_PER_SECOND;
		String text = new String(body, 0, Math.min(body.length, 7));
		if (text.equals("#EXTM3U")) {
			String list = new String(body);
			ms = 0;
			for (Matcher m = EXTINF.matcher(list); list.contains("#EXT-X-ENDLIST") && m.find();) {
				ms += (long) (Double.parseDouble(m.group(1)) * 1000);
			}
		}
		synchronized (this) {
			if (!current(mine)) {
				return;
			}
			duration = ms;
			width = WIDTH;
			height = HEIGHT;
			opened = true;
		}
		player.postEventFromNative(NativeVideoPlayer.ON_PREPARED, 0, 0);
		player.postEventFromNative(NativeVideoPlayer.ON_VIDEO_SIZE_CHANGED, WIDTH, HEIGHT);
	}

	/** Reads the whole stream, reporting the percentage read. */
	private byte[] read(Handler mine, InputStream in, long length) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[16384];
		try (InputStream stream = in) {
			for (int n, percent = -1; (n = stream.read(buffer)) != -1 && current(mine);) {
				out.write(buffer, 0, n);
				if (length > 0 && out.size() * 100L / length != percent) {
					percent = (int) (out.size() * 100L / length);
					player.postEventFromNative(NativeVideoPlayer.ON_BUFFERING_UPDATE, percent, 0);
				}
			}
		}
		return out.toByteArray();
	}

	private synchronized boolean current(Handler handler) {
		return handler == engine;
	}

	private synchronized long position() {
		long now = playing ? position + SystemClock.uptimeMillis() - startedAt : position;
		return duration > 0 ? Math.min(now, duration) : now;
	}

	/** Reports completion when the position reaches the duration (a live stream has none). */
	private void scheduleCompletion() {
		engine.removeCallbacksAndMessages(this);
		if (playing && duration > 0) {
			final Handler mine = engine;
			engine.postAtTime(() -> {
				synchronized (this) {
					if (!current(mine) || !playing) {
						return;
					}
					position = duration;
					playing = false;
				}
				player.postEventFromNative(NativeVideoPlayer.ON_COMPLETION, 0, 0);
			}, this, SystemClock.uptimeMillis() + duration - position);
		}
	}

	@Implementation
	protected synchronized int playerplay() {
		if (!opened) {
			return -1;
		}
		if (!playing) {
			position = position();
			startedAt = SystemClock.uptimeMillis();
			playing = true;
			paused = false;
			scheduleCompletion();
		}
		return 0;
	}

	@Implementation
	protected synchronized int playerpause() {
		if (!opened) {
			return -1;
		}
		position = position();
		playing = false;
		paused = true;
		scheduleCompletion();
		return 0;
	}

	@Implementation
	protected synchronized int playerseek(double timeInSeconds) {
		if (!opened) {
			return -1;
		}
		long to = Math.max(0, (long) (timeInSeconds * 1000));
		position = duration > 0 ? Math.min(to, duration) : to;
		startedAt = SystemClock.uptimeMillis();
		scheduleCompletion();
		engine.post(() -> player.postEventFromNative(NativeVideoPlayer.ON_SEEK_COMPLETE, 0, 0));
		return 0;
	}

	@Implementation
	protected int playerclose() {
		boolean wasOpen;
		synchronized (this) {
			wasOpen = !closed;
			stop();
		}
		if (wasOpen) {
			player.postEventFromNative(NativeVideoPlayer.ON_CLOSED, 0, 0);
		}
		return 0;
	}

	@Implementation
	protected synchronized void _reset() {
		stop();
	}

	/** Ends the stream being opened or played and its thread. */
	private void stop() {
		if (thread != null) {
			thread.quit();
		}
		thread = null;
		engine = null;
		opened = playing = paused = false;
		closed = true;
		duration = position = 0;
		width = height = 0;
	}

	@Implementation
	protected synchronized int playergetCurrentTime() {
		return (int) (position() / 1000);
	}

	@Implementation
	protected synchronized int playergetDuration() {
		return (int) (duration / 1000);
	}

	@Implementation
	protected synchronized int playergetVideoWidth() {
		return width;
	}

	@Implementation
	protected synchronized int playergetVideoHeight() {
		return height;
	}

	@Implementation
	protected synchronized boolean playerIsPlaying() {
		return playing && (duration == 0 || position() < duration);
	}

	@Implementation
	protected synchronized boolean playerIsPaused() {
		return paused;
	}

	@Implementation
	protected synchronized boolean playerIsClosed() {
		return closed;
	}

	@Implementation
	protected synchronized boolean playerIsOpened() {
		return opened;
	}

	@Implementation
	protected boolean playerIsPreviewing() {
		return false;
	}

	@Implementation
	protected synchronized int playergetVideoStreamCount() {
		return opened ? 1 : 0;
	}

	@Implementation
	protected synchronized int playergetAudioStreamCount() {
		return opened ? 1 : 0;
	}

	@Implementation
	protected int playergetSubtitleStreamCount() {
		return 0;
	}

	@Implementation
	protected int playerSetMute(boolean mute) {
		return 0;
	}

	@Implementation
	protected int playersetVideoMode(int mode) {
		return 0;
	}

	@Implementation
	protected int playerattach(Surface surface) {
		return 0;
	}

	@Implementation
	protected int playerdetach() {
		return 0;
	}

	@Implementation
	protected void startDrawFrame() {
	}

	@Implementation
	protected void playernative_setup() {
	}

	@Implementation
	protected int playercreate() {
		return 0;
	}

	@Implementation
	protected synchronized void playernative_release() {
		stop();
	}

	/** No sound: no PCM is ever ready. */
	@Implementation
	protected int getNativeAudioData(byte[] data, int dataLen) {
		return 0;
	}

	/** No picture: screenshots and previews fail. */
	@Implementation
	protected int startScreenshot() {
		return -1;
	}

	@Implementation
	protected int getPictureData(byte[] picturedata, int size) {
		return 0;
	}

	@Implementation
	protected int startpreview(String filePath) {
		return -1;
	}

	@Implementation
	protected int getNativePreviewData(byte[] data, int size) {
		return 0;
	}

	@Implementation
	protected int passActionToNative(String data) {
		return 0;
	}

	@Implementation
	protected static void classInitNative() {
	}

	@Implementation
	protected static int getVideoRate() {
		return Media.BYTES_PER_SECOND * 8;
	}

	@Implementation
	protected static int getAudioRate() {
		return 0;
	}

	@Implementation
	protected static String getStat() {
		return "";
	}

	@Implementation
	protected static int getChannelCount() {
		return 2;
	}

	@Implementation
	protected static int getBytePerSample() {
		return 2;
	}

	@Implementation
	protected static int getSamplingRate() {
		return 44100;
	}

	@Implementation
	protected static String getVersion() {
		return "1.0 (stand-in)";
	}

	@Implementation
	protected static int respondEvent(int action) {
		return 0;
	}
}

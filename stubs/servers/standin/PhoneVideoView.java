// Stands in for the phone's video playback under Robolectric (its own VideoView shadow plays nothing): VideoView
// runs its own code on a surface that is there, and the MediaPlayer reads its media over HTTP from the URL it
// is given (so the local proxy and the media server are really used): the duration comes from the bytes at the
// media's fixed bitrate, or from an m3u8 playlist's #EXTINF times, and all of it is reported buffered once
// playing; a URL that can't be read fails to open. Use with @Config(shadows = PhoneVideoView.class).
package standin;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.widget.VideoView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(VideoView.class)
public class PhoneVideoView extends ShadowSurfaceView {

	private static final Pattern EXTINF = Pattern.compile("#EXTINF:([\\d.]+)");

	@RealObject
	private VideoView videoView;

	/**
	 * Only setVideoURI is shadowed, so start, pause and seekTo run VideoView's own code on a
	 * MediaPlayer, unlike Robolectric's VideoView shadow, which records them and plays nothing.
	 */
	@Implementation
	protected void setVideoURI(Uri uri, Map<String, String> headers) {
		ShadowMediaPlayer.setMediaInfoProvider(PhoneVideoView::read);
		if (ReflectionHelpers.getField(videoView, "mSurfaceHolder") == null) {
			for (SurfaceHolder.Callback callback : getFakeSurfaceHolder().getCallbacks()) {
				callback.surfaceCreated(getFakeSurfaceHolder());
			}
		}
		reflector(VideoViewReflector.class, videoView).setVideoURI(uri, headers);
	}

	static MediaInfo read(DataSource source) {
		String url = ReflectionHelpers.getField(source, "dataSource");
		byte[] body;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			InputStream in = connection.getInputStream();
			body = in.readAllBytes();
			in.close();
		} catch (IOException e) {
			return null;
		}
		long ms = body.length * 1000L / Media.BYTES_PER_SECOND;
		String text = new String(body, 0, Math.min(body.length, 7));
		if (text.equals("#EXTM3U")) {
			ms = 0;
			for (Matcher m = EXTINF.matcher(new String(body)); m.find();) {
				ms += (long) (Double.parseDouble(m.group(1)) * 1000);
			}
		}
		MediaInfo info = new MediaInfo((int) ms, 0);
		info.scheduleEventAtOffset(1, (player, shadow) -> {
			MediaPlayer.OnBufferingUpdateListener l = ReflectionHelpers.getField(player, "mOnBufferingUpdateListener");
			if (l != null) {
				l.onBufferingUpdate(player, 100);
			}
		});
		return info;
	}

	@ForType(VideoView.class)
	interface VideoViewReflector {
		@Direct
		void setVideoURI(Uri uri, Map<String, String> headers);
	}
}

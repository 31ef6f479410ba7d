/*
 * Shows the splash screen while channel and source data load, then opens MainActivity. onCreate
 * copies settings into the multi-process preferences file and shows a cached splash image chosen
 * from the stored "splashJSON". onStart starts the channel and source downloads. onResume restarts
 * a countdown from 3 and a 3000 ms timeout, and onPause cancels both. openMain does nothing unless
 * the time label is showing.
 */
package cn.sylevan.video.client;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sylevan.player.media.MVideoView;
import cn.sylevan.video.client.domain.ImSplashItem;
import cn.sylevan.video.client.util.Md5Hasher;
import cn.sylevan.video.client.util.NetworkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
	TextView timeLabel;
	int countdown;
	Handler handler = new Handler();
	Runnable countdownRunnable;
	private Runnable timeoutRunnable;
	boolean delayElapsed = false;
	boolean channelsLoaded = false;
	boolean sourcesLoaded = false;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		timeLabel = (TextView) findViewById(R.id.lblTime);

		Log.i("videoapp", "Player version: " + MVideoView.getVersion(this));
		Log.i("videoapp", "Database version: 13");
		// Passing true re-reads the XML defaults on every launch; keys that already have values
		// are not overwritten.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, true);
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Copies the 3G flag and the quality into the MODE_MULTI_PROCESS file so that code reading
		// that file sees the same values; quality is stored as a string in the default prefs and
		// copied here as an int.
		SharedPreferences prefs = getSharedPreferences("PREF_CROSS_PROCESS",
				MODE_MULTI_PROCESS);
		prefs.edit()
				.putBoolean("prefEnable3G",
						settings.getBoolean("prefEnable3G", false)).commit();
		prefs.edit()
				.putInt("prefQuality",
						Integer.parseInt(settings.getString("prefQuality", null)))
				.commit();
		// On the first run without a download location, both files get location 1: a string in one
		// and an int in the other.
		if (null == settings.getString("prefDownloadLocation", null)) {
			settings.edit().putString("prefDownloadLocation", "1").commit();
			prefs.edit().putInt("prefDownloadLocation", 1).commit();
		}

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		ImageView img = (ImageView) findViewById(R.id.imgSplash);
		Bitmap bmp = loadSplashBitmap();
		if (bmp != null) {
			img.setImageBitmap(bmp);
		}

		if (NetworkUtil.is3G(this)) {
			Toast.makeText(this, R.string.msg_on_3g, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Returns null, and keeps the layout's image, unless stored JSON gives an active splash whose
	 * cached file exists.
	 */
	private Bitmap loadSplashBitmap() {
		Bitmap bitmap = null;

		final String json = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("splashJSON", null);
		if (json != null && !"".equals(json)) {
			try {
				JSONObject object = new JSONObject(json);
				List<ImSplashItem> splashes = parseSplashes(object);
				if (splashes != null) {
					ImSplashItem item = pickActiveSplash(splashes);
					if (item != null) {
						String path = buildSplashPath(item.getImageUrl());
						if (path != null) {
							final File file = new File(path);
							if (file.exists()) {
								bitmap = BitmapFactory.decodeFile(path);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return bitmap;
	}

	/**
	 * Picks the latest entry whose start time has already passed; on a tie the earlier entry is
	 * kept. Example: start times 100, 300 and 500 with the time now at 400 give 300. When every
	 * entry starts in the future, it returns null.
	 */
	private ImSplashItem pickActiveSplash(List<ImSplashItem> splashes) {
		ImSplashItem selectedItem = null;
		for (final ImSplashItem item : splashes) {
			if (item.getStartTime() <= System.currentTimeMillis()) {
				if (selectedItem == null
						|| selectedItem.getStartTime() < item.getStartTime()) {
					selectedItem = item;
				}
			}
		}

		return selectedItem;
	}

	private List<ImSplashItem> parseSplashes(JSONObject object) {
		try {
			// A missing "splashes" key throws, which the outer catch turns into a null return.
			final JSONArray spArray = object.getJSONArray("splashes");
			if (spArray != null) {
				final int len = spArray.length();
				final List<ImSplashItem> items = new ArrayList<ImSplashItem>();
				// A broken entry ends parsing; the entries read so far are kept
				try {
					for (int i = 0; i < len; i++) {
						final ImSplashItem item = new ImSplashItem();
						final JSONObject splash = spArray.getJSONObject(i);
						item.setImageUrl(splash.getString("image"));
						item.setStartTime(splash.getLong("start-time"));
						items.add(item);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return items;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Without this, the countdown and timeout would still fire while the screen is paused;
		// onResume posts both again from the start.
		handler.removeCallbacks(countdownRunnable);
		handler.removeCallbacks(timeoutRunnable);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Runs on every start, including a return to this screen, so both downloads are repeated.
		new SplashChannelCallback(this, this).execute("http://video-v4.videohost.example:8080/v4/channels");
		new SplashSourcesCallback(this, this).execute("http://video-v4.videohost.example:8080/v4/sources");

	}

	final void openMain() {
		// isShown is false unless the label and all its ancestors are visible and attached, so
		// calls at other times do nothing; finish keeps the splash out of the back stack.
		if (timeLabel.isShown()) {
			Intent intent = new Intent(getApplicationContext(),
					MainActivity.class);
			intent.putExtra("fromSplash", true);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		countdown = 3;
		countdownRunnable = new SplashCountdownTask(this);
		timeoutRunnable = new SplashReadyRunnable(this);
		handler.post(countdownRunnable);
		// The countdown starts at once, and the timeout runs after 3 seconds.
		handler.postDelayed(timeoutRunnable, 3000);
	}

	/**
	 * The cache file name is the MD5 hex of the image URL, inside a "splash" folder under the
	 * app's files directory; the folder is created here if it is missing. A null hash gives a null
	 * path.
	 */
	private String buildSplashPath(String url) {
		String path = null;
		final String fileName = Md5Hasher.md5Hex(url);
		if (fileName != null) {
			path = getFilesDir().getPath() + "/splash";
			final File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			path = path + "/" + fileName;
		}

		return path;
	}
}

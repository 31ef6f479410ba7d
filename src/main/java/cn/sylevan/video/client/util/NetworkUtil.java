package cn.sylevan.video.client.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

/**
 * Connectivity checks on the active network, and plain JSON GETs for the tasks that don't go
 * through HttpJsonTask.
 */
public class NetworkUtil {

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service reads as no network, so every check below returns false.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * A network is there, connected or not.
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isAvailable();
	}

	public static boolean isConnected(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * Connected or about to be.
	 */
	public static boolean isOnline(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnectedOrConnecting();
	}

	/**
	 * The active network is Wi-Fi, whatever its state.
	 */
	public static boolean isWifi(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// This checks only the type, so a Wi-Fi network that is still connecting counts;
		// isWifiConnected adds the connection test.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isWifiConnected(Context context) {
		return isWifi(context) && isConnected(context);
	}

	/**
	 * The active network is mobile data, whatever its state.
	 */
	public static boolean isMobile(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * Connected through mobile data.
	 */
	public static boolean isMobileNetwork(Context context) {
		return isMobile(context) && isConnected(context);
	}

	/**
	 * On mobile data (2G, 3G or later) rather than Wi-Fi.
	 */
	public static boolean is3G(Context context) {
		// This gives the same answer as isMobileNetwork; the network's generation is never looked
		// at.
		return isMobileNetwork(context);
	}

	/**
	 * GETs the URL and reads the reply as a JSON array; null when the request or the reply fails.
	 */
	public static JSONArray getJSON4Array(String url) {
		String json = getString(url);
		try {
			// A failed request gives null here without parsing, and a body that isn't a JSON array
			// also ends as null.
			return json == null ? null : new JSONArray(json);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String getString(String url) {
		// A new client is made for each call and shut down in the finally block, so no connection
		// outlives the request.
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		// The request allows up to 6 s to connect and 5 s between reads; a timeout lands in the
		// catch and gives null.
		HttpConnectionParams.setConnectionTimeout(params, 6000);
		HttpConnectionParams.setSoTimeout(params, 5000);
		try {
			HttpResponse response = client.execute(new HttpGet(url));
			// The body is read, and so consumed, before the status check; a rejected reply logs
			// only its status line.
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				Log.w("NetworkUtil", "GET " + url + ": " + response.getStatusLine());
				return null;
			}
			return body;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}

// Stand-in for the Umeng update agent, without network: the latest version is the one installed, so the answer is no update.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static UmengUpdateListener listener;
	private static boolean onlyWifi = true;

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	/** Whether a found update shows the update dialog by itself: none is ever found here. */
	public static void setUpdateAutoPopup(boolean popup) {
	}

	/** Whether checks are made only on Wi-Fi. */
	public static void setUpdateOnlyWifi(boolean wifi) {
		onlyWifi = wifi;
	}

	public static void update(Context context) {
		check(context);
	}

	public static void forceUpdate(Context context) {
		check(context);
	}

	/** The answer reaches the listener on the main thread, as a network answer would, later. */
	private static void check(final Context context) {
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		final boolean skipped = onlyWifi && (network == null || network.getType() != ConnectivityManager.TYPE_WIFI);
		final UpdateResponse response = new UpdateResponse(false, installedVersion(context), null);
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null)
				listener.onUpdateReturned(skipped ? 2 : response.hasUpdate ? 0 : 1, skipped ? null : response);
		});
	}

	private static String installedVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
		new AlertDialog.Builder(context)
				.setTitle("发现新版本 " + response.version)
				.setMessage(response.updateLog)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}

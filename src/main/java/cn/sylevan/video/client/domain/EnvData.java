/*
 * Holds process-wide static state (player status JSON, pause flag, a Bundle, run counters) next to
 * static helpers that decode a resource image into an ImageView, measure storage with StatFs,
 * resolve and create the download directory from a shared preference, and format byte counts.
 * getInstance hands out one lazily built object, but the constructor ignores its Context and every
 * field and helper is static, so callers can use the class without ever calling getInstance. No
 * method here synchronizes, and the size helpers feed directly into getFileSizeFormatString.
 */
package cn.sylevan.video.client.domain;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

import org.json.JSONObject;

public class EnvData {
	/**
	 * Built on the first getInstance call; the object carries no state of its own.
	 */
	private static EnvData instance = null;

	private static final int KB_2_BYTE = 1024;
	/**
	 * 1024 × 1024 = 1,048,576 bytes.
	 */
	private static final int MB_2_BYTE = KB_2_BYTE * KB_2_BYTE;
	/**
	 * 1,048,576 × 1024 = 1,073,741,824 bytes, which still fits in an int because it is below
	 * 2,147,483,648.
	 */
	private static final int GB_2_BYTE = MB_2_BYTE * KB_2_BYTE;

	public static int DEVICE_TYPE = 3;

	public static Bundle bundle;

	private static JSONObject playerStatus;

	/**
	 * 课程运行次数
	 */
	public static int courseRun = 0;
	public static int localPlayCreateCount = 0;

	public static String DOWNLOAD_PATH = "/download";
	/**
	 * getDownloadPath compares the stored "prefDownloadLocation" with this value; any other value,
	 * including the default -1, selects internal storage.
	 */
	public static final int LOCATION_EXTERNAL = 1;

	public static String splashActivityIn;

	private static boolean isPausePlay = false;
	/**
	 * Keeps at most two decimals and drops trailing zeros: 1.5 prints "1.5", 2.0 prints "2".
	 */
	private static final DecimalFormat DOUBLE_DECIMAL_FORMAT = new DecimalFormat(
			"0.##");
	/**
	 * Rounds to a whole number with DecimalFormat's default HALF_EVEN mode, so 1.5 becomes "2" and
	 * 2.5 becomes "2".
	 */
	private static final DecimalFormat WHOLE_NUMBER_FORMAT = new DecimalFormat(
			"0");

	/**
	 * Every call after the first returns the same object, and the Context passed on later calls is
	 * ignored.
	 */
	public static EnvData getInstance(Context context) {
		if (instance == null) {
			instance = new EnvData(context);
		}
		return instance;
	}

	public EnvData(Context context) {
	}

	public static JSONObject getPlayerStatus() {
		return playerStatus;
	}

	public static void setPlayerStatus(JSONObject playerStatus) {
		EnvData.playerStatus = playerStatus;
	}

	public static boolean isPausePlay() {
		return isPausePlay;
	}

	public static void setPausePlay(boolean isPausePlay) {
		EnvData.isPausePlay = isPausePlay;
	}

	public static Bundle getBundle() {
		return bundle;
	}

	public static void setBundle(Bundle bundle) {
		EnvData.bundle = bundle;
	}

	public void setTile() {

	}

	/**
	 * 以 RGB_565 解码资源图片并显示到 ImageView 上
	 */
	public static void readBitMap(ImageView view, Context context, int resId) {
		// RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888, which halves the
		// bitmap's memory.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		// These flags let the platform reclaim the decoded pixels and share the input data, on the
		// Android versions that honor them.
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		// A null bitmap from a failed decode is passed to the view as is.
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		// The stream is closed once decoding is done; a failed close is only logged and the view
		// is still updated.
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		view.setImageBitmap(bitmap);
	}

	/**
	 * 获取整个sd卡中内容所占的存储量 单位为byte，sd卡未挂载时返回 -1
	 */
	@SuppressWarnings("deprecation")
	public static long getExternalStorageSize() {
		// Stays -1 when the card is not mounted, so callers can tell that apart from a real size.
		long fileSize = -1;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			File file = Environment.getExternalStorageDirectory();
			StatFs statFs = new StatFs(file.getPath());
			long blockSize = statFs.getBlockSize();
			long blockCount = statFs.getBlockCount();
			// Both factors are long, so the product does not overflow: 4096-byte blocks ×
			// 8,000,000 blocks gives 32,768,000,000 bytes.
			fileSize = blockSize * blockCount;
		}
		return fileSize;
	}

	/**
	 * 获取整个sd卡中未使用的总大小 单位为byte，sd卡未挂载时返回 -1
	 */
	@SuppressWarnings("deprecation")
	public static long getExternalStorageAvailableSize() {
		long fileSize = -1;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			File file = Environment.getExternalStorageDirectory();
			StatFs statFs = new StatFs(file.getPath());
			long blockSize = statFs.getBlockSize();
			long availableBlock = statFs.getAvailableBlocks();
			// Counts only the blocks available to applications, so the result can be lower than
			// total minus used.
			fileSize = blockSize * availableBlock;
		}
		return fileSize;
	}

	/**
	 * 获取内部存储器总的空间额度 返回单位为 byte
	 */
	@SuppressWarnings("deprecation")
	public static long getInternalStorageSize() {
		// No mount check and no -1 here; the data directory is queried directly.
		File file = Environment.getDataDirectory();
		StatFs statFs = new StatFs(file.getPath());
		long blockSize = statFs.getBlockSize();
		long blockCount = statFs.getBlockCount();
		return blockSize * blockCount;
	}

	/**
	 * 获取内部存储器未使用的空间大小 返回单位为 byte
	 */
	@SuppressWarnings("deprecation")
	public static long getInternalStorageAvailableSize() {
		File file = Environment.getDataDirectory();
		StatFs statFs = new StatFs(file.getPath());
		long blockSize = statFs.getBlockSize();
		long availableBlock = statFs.getAvailableBlocks();
		return blockSize * availableBlock;
	}

	/**
	 * 返回存放下载视频的目录。如果没有此目录，会创建一个新的。
	 *
	 * @param context
	 *            Context
	 * @return 存放下载视频的目录。如果没有此目录，会创建一个新的。
	 */
	public static String getDownloadPath(final Context context) {
		String downloadPath = null;
		final SharedPreferences sharedPreferences = context
				.getSharedPreferences("PREF_CROSS_PROCESS",
						Context.MODE_MULTI_PROCESS);
		// MODE_MULTI_PROCESS makes the file reload so a value written by another process is read;
		// -1 is returned when the key was never set.
		final int downloadLocation = sharedPreferences.getInt(
				"prefDownloadLocation", -1);
		if (downloadLocation == EnvData.LOCATION_EXTERNAL) {
			try {
				final PackageInfo packageInfo = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0);
				// For example, a package named com.example resolves to <external
				// storage>/Android/data/com.example/download.
				downloadPath = Environment.getExternalStorageDirectory()
						+ "/Android/data/" + packageInfo.packageName
						+ EnvData.DOWNLOAD_PATH;
			} catch (final PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			downloadPath = context.getFilesDir() + EnvData.DOWNLOAD_PATH;
		}

		final File downloadDir = new File(downloadPath);
		// mkdirs also creates any missing parents, and its result is not checked, so the path is
		// returned whether or not the directory now exists.
		if (!downloadDir.exists() || !downloadDir.isDirectory()) {
			downloadDir.mkdirs();
		}

		return downloadPath;
	}

	/**
	 * 形成文件大小的表示形式
	 *
	 * @param fileSize
	 *            指的原始byte单位表示的文件大小
	 */
	public static CharSequence getFileSizeFormatString(final long fileSize) {
		final StringBuilder stringBuilder = new StringBuilder(16);

		// Zero and negative sizes, including the -1 from the external storage methods, all show as
		// "0M".
		if (fileSize <= 0) {
			stringBuilder.replace(0, stringBuilder.length(), "0M");
			return stringBuilder.toString();
		}

		// Traced examples: 1,610,612,736 bytes → 1.5 → "1.5G"; 5,242,880 → 5 → "5M"; 1,536 → 1.5 →
		// "2K"; 500 → "500B".
		if (fileSize >= GB_2_BYTE) {
			stringBuilder.append(
					DOUBLE_DECIMAL_FORMAT.format((double) fileSize
							/ GB_2_BYTE)).append("G");
		} else if (fileSize >= MB_2_BYTE) {
			stringBuilder.append(
					WHOLE_NUMBER_FORMAT.format((double) fileSize
							/ MB_2_BYTE)).append("M");
		} else if (fileSize >= KB_2_BYTE) {
			stringBuilder
					.append(WHOLE_NUMBER_FORMAT.format((double) fileSize
							/ KB_2_BYTE)).append("K");
		} else {
			// Sizes under 1 KB return a String at once, without going through the builder.
			return fileSize + "B";
		}

		// Returns the StringBuilder itself, so in the G, M and K cases the caller gets a mutable
		// CharSequence, not a String.
		return stringBuilder;
	}

}

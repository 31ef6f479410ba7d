/*
 * Reads /proc/cpuinfo once into a shared static triple of vendor, version number and feature, then
 * uses it to pick which ffmpeg and player native libraries to name. The selection methods look for
 * a matching .so in the app's native library directory or in /system/lib, first by exact CPU match
 * and then down a fallback chain. Results are cached in static fields, so later calls skip the
 * file checks once a library has been found.
 */
package cn.sylevan.player.media.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DeviceUtils {

	private static final String TAG = "QDeviceUtils";
	/**
	 * Each row has the same shape as sCpuArchitecture: vendor string, version number, feature
	 * string (empty when none).
	 */
	public static final Object[][] SUPPORT_ARCH = { 
		{"ARM", 6, ""},
		{"ARM", 7, ""},
		{"ARM", 7, "neon" },
		{"INTEL", 6, "atom"},
	};
	/**
	 * Cached result of getFFmpegLibName; null means nothing has been found yet, so the search runs
	 * again on the next call.
	 */
	private static String LIB_FFMPEG_NAME = null;
	private static String LIB_PLAYER_ENGINE_NAME = null;

	/**
	 * Shared result of getCpuArchitecture as {vendor, version, feature}. A version of -1 marks it
	 * as not yet parsed. Callers get this same array, so writing into the returned value changes
	 * the cache.
	 */
	private static  Object[] sCpuArchitecture = {"", -1, ""};

	/**
	 * Checks only the ffmpeg library; the player engine library is not looked up here.
	 */
	public static boolean isSupportCpuArchitecture(Context context){
		return getFFmpegLibName(context) != null;
	}
	/**
	 * 获取native .so库的路径
	 * @param context
	 * @return 返回路径，出错则返回null
	 */

	@SuppressLint("NewApi")
	public static String getNativeLibraryDir(Context context){
		if(context == null)
			return null;
		
		// Above FROYO the platform reports nativeLibraryDir; older versions fall back to dataDir +
		// "/lib".
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
			return context.getApplicationInfo().nativeLibraryDir;
		else
			return context.getApplicationInfo().dataDir + "/lib";
	}

	public static Object[] getCpuArchitecture() {
		// Parsing runs only while the version is still -1. If no line sets a version (no digits
		// after "ARMv" and no "cpu family" line), the file is read again on every call.
		if((Integer)sCpuArchitecture[1] == -1){
			try {
				InputStream is = new FileInputStream("/proc/cpuinfo");
				InputStreamReader ir = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(ir);
				try{
					String nameProcessor = "Processor";
					String nameFeatures = "Features";
					while (true) {
						String line = br.readLine();
						android.util.Log.i(TAG, line == null ? "null" : line);
						if (line == null) {
							break;
						}
						// Only "key: value" lines are used. A line with no colon, an extra colon,
						// or an empty value (split drops the trailing empty part) does not give
						// exactly 2 parts and is skipped.
						String[] pairs = line.split(":");
						if (pairs.length != 2)
							continue;

						String key = pairs[0].trim();
						String val = pairs[1].trim();
						if (key.compareTo(nameProcessor) == 0) {
							// Example: "ARMv7 Processor rev 2 (v7l)" gives idx 0; the digits from
							// index 4 onward give n = "7", so the version becomes 7.
							int idx = val.indexOf("ARMv");
							String n = "";
							android.util.Log.i(TAG, "val:" + val);
							for (int i = idx + 4; i < val.length(); i++) {
								String cur = val.charAt(i) + "";
								if (cur.matches("\\d") == false) {
									break;
								}

								n += cur;
							}

							android.util.Log.i(TAG, "n:" + n);

							// Any "Processor" line marks the vendor as ARM, even when no version
							// digits follow.
							sCpuArchitecture[0] = "ARM";
							// With no digits after "ARMv" (e.g. "AArch64 Processor rev 4"), n is
							// empty: the version stays unset and the following lines are still read.
							if (n.length() > 0) {
								sCpuArchitecture[1] = Integer.parseInt(n);
							}
						}else if(key.compareToIgnoreCase(nameFeatures) == 0){
							// Sets the feature to "neon" whenever the Features value contains that
							// substring anywhere.
							if(val.contains("neon") == true)
								sCpuArchitecture[2] = "neon";
						}else if(key.compareToIgnoreCase("model name") == 0){
							// An Intel "model name" sets vendor and feature. The version comes
							// from "cpu family": for example "cpu family : 6" gives 6, which
							// matches the INTEL row in SUPPORT_ARCH.
							if(val.contains("Intel") == true){
								sCpuArchitecture[0] = "INTEL";
								sCpuArchitecture[2] = "atom";
							}
						}else if(key.compareToIgnoreCase("cpu family") == 0){	// For intel
							sCpuArchitecture[1] = Integer.parseInt(val);
						}
					}
				}finally{
					// Closed in finally so that a parse exception part-way through still releases
					// the file.
					br.close();
					ir.close();
					is.close();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		return sCpuArchitecture;
	}
	
	public static String getFFmpegLibName(Context context){
		
		// Fast path: a library found on an earlier fallback search is reused without any file
		// checks.
		if(LIB_FFMPEG_NAME != null)
			return LIB_FFMPEG_NAME;
		
		String szRet = null;
		try{
			Object[] arch = getCpuArchitecture();

			android.util.Log.i(TAG, "arch[0]:" + arch[0]);
			android.util.Log.i(TAG, "arch[1]:" + arch[1]);

			String szLibDir = getNativeLibraryDir(context);
			android.util.Log.i(TAG, "arch[1]:" + szLibDir);

			if("ARM".equals(arch[0])){
				// Exact name from the triple: for example ARM, 7, "neon" gives "ffmpeg-7neon",
				// checked as libffmpeg-7neon.so. The short name, without the "lib" prefix or
				// ".so", is returned and is not stored in LIB_FFMPEG_NAME.
				String szTmp = String.format("ffmpeg-%d%s", arch[1], arch[2]);
				
				if(FileUtil.isFileExist(szLibDir + "/lib" + szTmp + ".so") ||
						FileUtil.isFileExist("/system/lib" + "/lib" + szTmp + ".so")){
					return szTmp;
				}
				
				// 找不到精确匹配的库时，按兼容顺序回退
				boolean bNeon = "neon".equals(arch[2]);
				// bVT7 needs version 7 with no feature. bNeon depends only on the feature,
				// whatever the version.
				boolean bVT7 = ((Integer)arch[1]) == 7 && "".equals(arch[2]);
				boolean bVT6 = ((Integer)arch[1]) == 6;
				// Neon tries 7neon, then plain 7, then 6. The first library present in either
				// directory wins and is cached.
				if(bNeon){
					if(FileUtil.isFileExist(szLibDir + "/libffmpeg-7neon.so") || 
							FileUtil.isFileExist("/system/lib" + "/libffmpeg-7neon.so")){
						szRet = "ffmpeg-7neon";
						LIB_FFMPEG_NAME = szRet;
						return szRet;
					}
					
					if(FileUtil.isFileExist(szLibDir + "/libffmpeg-7.so") || 
							FileUtil.isFileExist("/system/lib" + "/libffmpeg-7.so")){
						szRet = "ffmpeg-7";
						LIB_FFMPEG_NAME = szRet;
						return szRet;
					}
					
					if(FileUtil.isFileExist(szLibDir + "/libffmpeg-6.so") || 
							FileUtil.isFileExist("/system/lib" + "/libffmpeg-6.so")){
						szRet = "ffmpeg-6";
						LIB_FFMPEG_NAME = szRet;
						return szRet;
					}
				}else if(bVT7){
					if(FileUtil.isFileExist(szLibDir + "/libffmpeg-7.so") || 
							FileUtil.isFileExist("/system/lib" + "/libffmpeg-7.so")){
						szRet = "ffmpeg-7";
						LIB_FFMPEG_NAME = szRet;
						return szRet;
					}
					
					if(FileUtil.isFileExist(szLibDir + "/libffmpeg-6.so") || 
							FileUtil.isFileExist("/system/lib" + "/libffmpeg-6.so")){
						szRet = "ffmpeg-6";
						LIB_FFMPEG_NAME = szRet;
						return szRet;
					}
				}else if(bVT6){
					if(FileUtil.isFileExist(szLibDir + "/libffmpeg-6.so") || 
							FileUtil.isFileExist("/system/lib" + "/libffmpeg-6.so")){
						szRet = "ffmpeg-6";
						LIB_FFMPEG_NAME = szRet;
						return szRet;
					}
				}

			}else if("INTEL".equals(arch[0])){
				if(FileUtil.isFileExist(szLibDir + "/libffmpeg-x86atom.so") ||
						FileUtil.isFileExist("/system/lib" + "/libffmpeg-x86atom.so")){
					szRet = "ffmpeg-x86atom";
					LIB_FFMPEG_NAME = szRet;
					return szRet;
				}
			}

			// When nothing matches, null is cached, which is the same as unset, so the whole
			// search repeats on the next call.
			szRet = null;
			LIB_FFMPEG_NAME = szRet;
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return szRet;
	}
	
	/**
	 * Same selection as getFFmpegLibName, but with a "player" prefix and its own cache field. Both
	 * methods share the single parsed CPU triple.
	 */
	public static String getPlayerEngineLibName(Context context){
		if(LIB_PLAYER_ENGINE_NAME != null)
			return LIB_PLAYER_ENGINE_NAME;
		
		String szRet = null;
		try{
			Object[] arch = getCpuArchitecture();

			android.util.Log.i(TAG, "arch[0]:" + arch[0]);
			android.util.Log.i(TAG, "arch[1]:" + arch[1]);

			String szLibDir = getNativeLibraryDir(context);
			if("ARM".equals(arch[0])){
				String szTmp = String.format("player-%d%s", arch[1], arch[2]);
				
				if(FileUtil.isFileExist(szLibDir + "/lib" + szTmp + ".so") ||
						FileUtil.isFileExist("/system/lib" + "/lib" + szTmp + ".so")){
					return szTmp;
				}
				
				// 找不到精确匹配的库时，按兼容顺序回退
				boolean bNeon = "neon".equals(arch[2]);
				boolean bVT7 = ((Integer)arch[1]) == 7 && "".equals(arch[2]);
				boolean bVT6 = ((Integer)arch[1]) == 6;
				if(bNeon){
					if(FileUtil.isFileExist(szLibDir + "/libplayer-7neon.so") || 
							FileUtil.isFileExist("/system/lib" + "/libplayer-7neon.so")){
						szRet = "player-7neon";
						LIB_PLAYER_ENGINE_NAME = szRet;
						return szRet;
					}
					
					if(FileUtil.isFileExist(szLibDir + "/libplayer-7.so") || 
							FileUtil.isFileExist("/system/lib" + "/libplayer-7.so")){
						szRet = "player-7";
						LIB_PLAYER_ENGINE_NAME = szRet;
						return szRet;
					}
					
					if(FileUtil.isFileExist(szLibDir + "/libplayer-6.so") || 
							FileUtil.isFileExist("/system/lib" + "/libplayer-6.so")){
						szRet = "player-6";
						LIB_PLAYER_ENGINE_NAME = szRet;
						return szRet;
					}
				}else if(bVT7){
					if(FileUtil.isFileExist(szLibDir + "/libplayer-7.so") || 
							FileUtil.isFileExist("/system/lib" + "/libplayer-7.so")){
						szRet = "player-7";
						LIB_PLAYER_ENGINE_NAME = szRet;
						return szRet;
					}
					
					if(FileUtil.isFileExist(szLibDir + "/libplayer-6.so") || 
							FileUtil.isFileExist("/system/lib" + "/libplayer-6.so")){
						szRet = "player-6";
						LIB_PLAYER_ENGINE_NAME = szRet;
						return szRet;
					}
				}else if(bVT6){
					if(FileUtil.isFileExist(szLibDir + "/libplayer-6.so") || 
							FileUtil.isFileExist("/system/lib" + "/libplayer-6.so")){
						szRet = "player-6";
						LIB_PLAYER_ENGINE_NAME = szRet;
						return szRet;
					}
				}
			}else if("INTEL".equals(arch[0])){
				if(FileUtil.isFileExist(szLibDir + "/libplayer-x86atom.so") ||
						FileUtil.isFileExist("/system/lib" + "/libplayer-x86atom.so")){
					szRet = "player-x86atom";
					LIB_PLAYER_ENGINE_NAME = szRet;
					return szRet;
				}
			}

			szRet = null;
			LIB_PLAYER_ENGINE_NAME = szRet;
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return szRet;
	}
	

}

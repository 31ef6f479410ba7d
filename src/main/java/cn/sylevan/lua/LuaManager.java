/*
 * Keeps a local folder of Lua scripts in sync with a remote version list, and runs those scripts
 * to turn a video URL into a parsed result. init() loads the per-file version record from default
 * shared preferences, and checkUpdates() needs it first: it fetches the remote list, downloads new
 * or newer files, deletes local files the list no longer names and saves the record back.
 * resolve() then loads main.luac or main.lua from that folder into a fresh Lua state and calls its
 * initEnv and getVideoAddress functions, wrapping the returned JSON string in a LuaResult.
 * getInstance hands out one shared manager, while newInstance makes separate ones with their own
 * record and throttle time.
 */
package cn.sylevan.lua;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import lombok.SneakyThrows;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;

public class LuaManager {

	/**
	 * Parallel to FORMATS by index: 4 goes with mp4, 2 with flv and 1 with m3u8.
	 */
	public static int[] FORMATS_BITS = { 4, 2, 1 };
	public static String[] FORMATS = { "mp4", "flv", "m3u8" };

	/**
	 * Parallel to QUALITY_NAMES by index; the two lookup methods at the end map between them by
	 * position.
	 */
	public static int[] QUALITIES = { 1, 2, 3 };
	public static String[] QUALITY_NAMES = { "标清", "高清", "超清" };

	public static final String LUA_SERVER_BASE = "http://lua.scripts.example/";
	public static final String LUA_VERSION_API = LUA_SERVER_BASE
			+ "versions.json";

	/**
	 * Set when a check starts, before the request, so a failed check also blocks another one for
	 * MIN_CHECK_UPDATE_INTERVAL (60 000 ms).
	 */
	public long lastCheckUpdateTime = 0;
	public long MIN_CHECK_UPDATE_INTERVAL = 60 * 1000;

	private Context context;
	/**
	 * Installed scripts as an array of objects with file and version keys; null until init()
	 * succeeds, edited in memory by checkUpdates and saved only after a successful listing.
	 */
	private JSONArray localVerObj;

	private static LuaManager instance = null;

	private LuaManager(Context context) {
		this.context = context;
	}

	/**
	 * Creates the shared instance with the first context passed; later calls return it whatever
	 * context they pass.
	 */
	public static LuaManager getInstance(Context context) {
		if (instance == null) {
			instance = new LuaManager(context);
		}
		return instance;
	}

	public static LuaManager newInstance(Context context) {
		return new LuaManager(context);
	}

	public void init() {
		try {

			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = preferences.edit();

			// Seeds an empty array on first run so the parse below always has a stored string to
			// read.
			if (!preferences.contains("lua_version")) {
				editor.putString("lua_version", new JSONArray().toString());
				editor.commit();
			}
			localVerObj = new JSONArray(preferences.getString("lua_version",
					null));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检测更新
	 * 
	 * @param httpclient
	 * @return -1:表示失败，否则返回更新条目
	 */
	public int checkUpdates(HttpClient httpclient) throws IOException {

		int updateCount = 0;
		HttpGet updateHttpGet;
		HttpResponse response;

		if (localVerObj == null) {
			Log.e("vidlua", "Not initialized yet, call init() first.");
			return -1;
		}
		// A second call 30 s after the previous one returns -1 without any request.
		if (System.currentTimeMillis() - lastCheckUpdateTime < MIN_CHECK_UPDATE_INTERVAL) {
			Log.w("vidlua", "Lua: too soon since last update check, skipped.");
			return -1;
		}
		lastCheckUpdateTime = System.currentTimeMillis();

		updateHttpGet = new HttpGet(LUA_VERSION_API);
		try {
			response = httpclient.execute(updateHttpGet);
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				JSONArray updateJsonObj = new JSONArray(
						EntityUtils.toString(response.getEntity(), "UTF-8"));
				for (int i = 0; i < updateJsonObj.length(); i++) {
					JSONObject jObj = updateJsonObj.getJSONObject(i);
					String fileName = jObj.getString("file");
					long remoteVersion = jObj.getLong("version");
					// Entries above this bound are logged and skipped, so nothing is downloaded,
					// but their file name is still in the list, so the cleanup below keeps any
					// local copy.
					if (remoteVersion > 2099123123) {
						Log.e("vidlua", "Server version out of range (typo?): "
								+ fileName + "/" + remoteVersion);
						continue;
					}
					boolean force = jObj.has("force") ? jObj
							.getBoolean("force") : false;
					File localFile = new File(context.getFilesDir().getPath()
							+ "/lua-script/" + fileName);
					// Three cases: file and record both exist, so download only if force is set or
					// the remote version is newer, then update the record; file exists with no
					// record, so localVersion stays -1 and the file is fetched and the remote
					// entry appended; no file, so fetch and append. Example: local 3 and remote 5
					// downloads and stores 5; local 5 and remote 5 without force does nothing.
					if (localFile.exists()) {
						long localVersion = -1;
						for (int j = 0; j < localVerObj.length(); j++) {
							JSONObject localObj = localVerObj.getJSONObject(j);
							if (fileName.equals(localObj.getString("file"))) {
								localVersion = localObj.getLong("version");
								if (force || localVersion < remoteVersion) {
									if (downloadRemoteFile(httpclient,
											LUA_SERVER_BASE + fileName,
											localFile)) {
										localObj.put("version", remoteVersion);
										updateCount++;
									}
									// Stops scanning records once a download was tried, whether it
									// succeeded or not.
									break;
								}
							}
						}
						if (localVersion < 0) {
							if (downloadRemoteFile(httpclient,
									LUA_SERVER_BASE + fileName, localFile)) {
								localVerObj.put(new JSONObject(jObj.toString()));
								updateCount++;
							}
						}
					} else {
						if (downloadRemoteFile(httpclient, LUA_SERVER_BASE
								+ fileName, localFile)) {
							localVerObj
									.put(new JSONObject(jObj.toString()));
							updateCount++;
						}
					}
				}
				// remove local scripts no longer listed by the server
				File[] obsoleteFiles = (new File(context.getFilesDir().getPath() + "/lua-script/")).listFiles();
				// listFiles gives null when the folder does not exist yet, so cleanup is skipped
				// then.
				if (obsoleteFiles != null) {
					for (int i = 0; i < obsoleteFiles.length; i++) {
						boolean keep = false;
						for (int j = 0; j < updateJsonObj.length(); j++) {
							String name = updateJsonObj.getJSONObject(j).getString("file");
							if (name != null && name.equals(obsoleteFiles[i].getName())) {
								keep = true;
								break;
							}
						}
						if (!keep) {
							obsoleteFiles[i].delete();
						}
					}
				}
				// A failed download leaves its record untouched, so the next check tries it again.
				SharedPreferences preferences = PreferenceManager
						.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("lua_version", localVerObj.toString());
				editor.commit();
				return updateCount;
			} else {
				// Consumes the error body, then falls through to return -1.
				EntityUtils.toString(response.getEntity());
			}
		} catch (ParseException e) {
			e.printStackTrace();
			return -1;
		} catch (JSONException e) {
			e.printStackTrace();
			return -1;
		}

		return -1;
	}

	/**
	 * Lets the IOException from the request or file writes reach the caller undeclared, and
	 * checkUpdates passes it on to its own caller.
	 */
	@SneakyThrows
	private boolean downloadRemoteFile(HttpClient client, String url,
			File outputFile) {
		HttpGet httpGet;
		HttpResponse response;
		httpGet = new HttpGet(url);
		response = client.execute(httpGet);
		int respCode = response.getStatusLine().getStatusCode();
		if (HttpStatus.SC_OK == respCode) {
			HttpEntity updateResp = response.getEntity();
			InputStream is = updateResp.getContent();
			// Creates the lua-script folder on the first download; an existing file is overwritten
			// in place.
			outputFile.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(outputFile);
			try {
				byte[] blk = new byte[1024];
				int cnt;
				// Copies in 1024-byte blocks until read returns -1 at end of stream.
				while (true) {
					cnt = is.read(blk);
					if (cnt == -1) {
						break;
					}
					fos.write(blk, 0, cnt);
				}
			} finally {
				// Runs even when a read or write fails, so both streams get closed.
				is.close();
				fos.flush();
				fos.close();
			}
			Log.d("vidlua",
					"downloaded " + url + " -> " + outputFile.getPath());
			return true;
		} else {
			EntityUtils.toString(response.getEntity());
			Log.e("vidlua", "Error downloading " + url + ", code: "
					+ respCode);
			return false;
		}
	}

	/**
	 * Synchronized so only one script run happens at a time on a manager. Each call builds a new
	 * Lua state and closes it before parsing the output. Any exception, including output that does
	 * not parse as a JSON object, is printed and gives null.
	 */
	public synchronized LuaResult resolve(String url, int format) {

		try {

			LuaState mlua = LuaStateFactory.newLuaState();
			mlua.openLibs();

			String luaFile = context.getFilesDir().getPath()
					+ "/lua-script/main.luac";
			if (mlua.LdoFile(luaFile) != 0) {
				Log.w("vidlua", "Could not load main.luac, using main.lua");
				luaFile = context.getFilesDir().getPath()
						+ "/lua-script/main.lua";
				// If neither file loads, this is only logged and the function calls below still
				// run.
				if (mlua.LdoFile(luaFile) != 0) {
					Log.e("vidlua", "Could not load main.lua");
				}
			}

			// Each pcall takes one argument and expects one result; setField pops that result into
			// the global resultKey, and getGlobal pushes it back for reading.
			mlua.getField(LuaState.LUA_GLOBALSINDEX, "initEnv");
			mlua.pushString(context.getFilesDir().getPath());
			mlua.pcall(1, 1, 0);
			mlua.setField(LuaState.LUA_GLOBALSINDEX, "resultKey");
			mlua.getGlobal("resultKey");
			mlua.toString(-1);

			// The script gets its parameters as one JSON string, e.g. {"url":"…","format":1}.
			JSONObject paramObj = new JSONObject();
			paramObj.put("url", url);
			paramObj.put("format", format);

			mlua.getField(LuaState.LUA_GLOBALSINDEX, "getVideoAddress");
			mlua.pushString(paramObj.toString());
			mlua.pcall(1, 1, 0);
			mlua.setField(LuaState.LUA_GLOBALSINDEX, "resultKey");
			mlua.getGlobal("resultKey");
			String luaResult = mlua.toString(-1);

			mlua.close();
			mlua = null;

			// An empty result is still returned, only logged.
			LuaResult result = new LuaResult(new JSONObject(luaResult));
			if (result.isEmpty()) {
				Log.w("vidlua", "Empty result");
			}
			return result;

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public JSONArray getLocalVerionInfo() {
		return localVerObj;
	}

	/**
	 * Writes the asset to toPath joined with the same relative path, so its parent folder must
	 * already exist.
	 */
	private void copyAssetData(String fileName, String toPath)
			throws IOException {
		InputStream is = null;
		FileOutputStream fos = null;
		is = context.getAssets().open(fileName);
		String targetFile = toPath + File.separator + fileName;
		fos = new FileOutputStream(targetFile);
		byte[] buf = new byte[10 * 1024];
		int ret;
		while ((ret = is.read(buf)) > 0) {
			fos.write(buf, 0, ret);
		}
		fos.close();
		is.close();
	}

	/**
	 * 实现assets文件夹下所有文件和文件夹的复制。
	 * 
	 * @param fromDir
	 *            assets资源目录.
	 * @param toDir
	 *            目标位置
	 * @param overWrite
	 *            如果存在，是否覆盖
	 */
	@SneakyThrows
	private void copyAssetsDir(String fromDir, String toDir, boolean overWrite) {
		// Mirrors the asset folder under toDir before its entries are copied.
		File f = new File(toDir + File.separator + fromDir);
		if (!f.exists() && !f.isDirectory()) {
			f.mkdirs();
		}
		String[] assets = context.getAssets().list(fromDir); // 获取assets目录下的所有文件及目录名
		for (final String filename : assets) {
			String assetsName = fromDir + File.separator + filename;
			try {
				// Opening works only for files; a directory throws and is handled by the recursive
				// call in the catch.
				context.getAssets().open(assetsName).close(); // 文件
				if (overWrite
						|| !(new File(toDir + File.separator + assetsName))
								.exists()) {
					copyAssetData(assetsName, toDir);
				}
			} catch (Exception e) {
				// not openable as a file, treat it as a directory
				copyAssetsDir(assetsName, toDir, overWrite);
			}
		}
	}

	/**
	 * Counts positions until the name matches, e.g. the second name gives QUALITIES[1] = 2.
	 */
	public static int getQualityByName(String qualityName) {
		int ret = 0;
		for (String name : QUALITY_NAMES) {
			if (name.equals(qualityName)) {
				break;
			}
			ret++;
		}
		return QUALITIES[ret];
	}

	/**
	 * Same positional lookup the other way round: quality 3 is at index 2 and gives the third
	 * name.
	 */
	public static String getQualityNameByQuality(int quality) {
		int ret = 0;
		for (int q : QUALITIES) {
			if (q == quality) {
				break;
			}
			ret++;
		}
		return QUALITY_NAMES[ret];
	}
}

/*
 * Caches JSON responses per request URL in a table capped at 200 rows, keyed by the URL's MD5 hex.
 * A single shared instance wraps the DAO.
 */
package cn.sylevan.video.client.db;

import android.content.Context;

import cn.sylevan.video.client.util.Md5Hasher;

import org.json.JSONObject;

public class CacheManager {
	private ResultCacheDao resultCacheDao;

	private static CacheManager instance;

	public static CacheManager getInstance(Context context) {
		if (instance == null) {
			instance = new CacheManager(new ResultCacheDao(context
					.getApplicationContext()));
		}
		return instance;
	}

	private CacheManager(ResultCacheDao resultCacheDao) {
		this.resultCacheDao = resultCacheDao;
	}

	public void saveResult(String requestUrl, JSONObject result) {
		String url = Md5Hasher.md5Hex(requestUrl);
		String existsJson = resultCacheDao.loadJson(url);
		// Removing the old row first keeps one row per URL.
		if (existsJson != null) {
			resultCacheDao.removeByUrl(url);
		}
		int cacheCount = resultCacheDao.count();
		final int maxSize = 200;
		// At 200 rows, 200 - 200 + 1 = 1 row is trimmed, leaving 199, so the new save brings the
		// table back to 200.
		if (cacheCount >= maxSize) {
			resultCacheDao.trimOldest(cacheCount - maxSize + 1);
		}
		resultCacheDao.save(url, result.toString());
	}

	public String getResult(String requestUrl) {
		String url = Md5Hasher.md5Hex(requestUrl);
		return resultCacheDao.loadJson(url);
	}
}

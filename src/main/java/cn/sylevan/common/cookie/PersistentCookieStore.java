/*
 * Keeps client cookies in a concurrent map and writes every change through to private preferences
 * with a synchronous commit. The constructor rebuilds the map from each prefixed string entry,
 * skipping values that fail to decode, then purges the expired ones. Stored values are
 * Java-serialized cookies in Base64, so encode and decode must stay in step.
 */
package cn.sylevan.common.cookie;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * A CookieStore that keeps its cookies in SharedPreferences, so a session outlives the process.
 * Each cookie is stored serialized under "cookie_" + its name and domain.
 */
public class PersistentCookieStore implements CookieStore {

	private static final String PREFS_NAME = "CookiePrefsFile";
	private static final String COOKIE_PREFIX = "cookie_";

	private final SharedPreferences prefs;
	/**
	 * Map keys are the preference keys without the prefix. ConcurrentHashMap lets clearExpired
	 * remove entries while it iterates.
	 */
	private final Map<String, Cookie> cookies = new ConcurrentHashMap<String, Cookie>();

	public PersistentCookieStore(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
			if (entry.getKey().startsWith(COOKIE_PREFIX) && entry.getValue() instanceof String) {
				Cookie cookie = decode((String) entry.getValue());
				if (cookie != null) {
					// Strips the prefix so the in-memory key matches the one addCookie builds.
					cookies.put(entry.getKey().substring(COOKIE_PREFIX.length()), cookie);
				}
			}
		}
		clearExpired(new Date());
	}

	@Override
	public void addCookie(Cookie cookie) {
		String key = cookie.getName() + cookie.getDomain();
		// An expired cookie is not saved; it removes any cookie with the same key from memory and
		// from the preferences.
		if (cookie.isExpired(new Date())) {
			cookies.remove(key);
			prefs.edit().remove(COOKIE_PREFIX + key).commit();
		} else {
			cookies.put(key, cookie);
			prefs.edit().putString(COOKIE_PREFIX + key, encode(cookie)).commit();
		}
	}

	@Override
	public List<Cookie> getCookies() {
		// Returns a snapshot copy, so later changes to the store do not show in it.
		return new ArrayList<Cookie>(cookies.values());
	}

	@Override
	public boolean clearExpired(Date date) {
		boolean cleared = false;
		// One editor collects every removal and commits only when at least one cookie expired, so
		// a pass with nothing expired makes no disk write.
		SharedPreferences.Editor editor = prefs.edit();
		for (Map.Entry<String, Cookie> entry : cookies.entrySet()) {
			if (entry.getValue().isExpired(date)) {
				cookies.remove(entry.getKey());
				editor.remove(COOKIE_PREFIX + entry.getKey());
				cleared = true;
			}
		}
		if (cleared) {
			editor.commit();
		}
		return cleared;
	}

	@Override
	public void clear() {
		SharedPreferences.Editor editor = prefs.edit();
		for (String key : cookies.keySet()) {
			editor.remove(COOKIE_PREFIX + key);
		}
		// Only keys held in memory are removed from the preferences, and the map is emptied after
		// the commit.
		editor.commit();
		cookies.clear();
	}

	/**
	 * The cookies the client parses are serializable; any other is copied into a
	 * BasicClientCookie first.
	 */
	private static String encode(Cookie cookie) {
		Object stored = cookie;
		// A cookie that is not Serializable is copied field by field into a BasicClientCookie so
		// ObjectOutputStream can write it.
		if (!(cookie instanceof java.io.Serializable)) {
			BasicClientCookie copy = new BasicClientCookie(cookie.getName(), cookie.getValue());
			copy.setComment(cookie.getComment());
			copy.setDomain(cookie.getDomain());
			copy.setExpiryDate(cookie.getExpiryDate());
			copy.setPath(cookie.getPath());
			copy.setSecure(cookie.isSecure());
			copy.setVersion(cookie.getVersion());
			stored = copy;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(stored);
			out.close();
			// NO_WRAP keeps the value on one line, the same flag decode reads with.
			return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Cookie decode(String value) {
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(
					Base64.decode(value, Base64.NO_WRAP)));
			return (Cookie) in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}

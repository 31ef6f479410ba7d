// Stand-in for ShareSDK's store of a platform's authorized account, kept in SharedPreferences.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

public class PlatformDb {

	private final SharedPreferences store;

	PlatformDb(Context context, String platformName) {
		store = context.getSharedPreferences("sharesdk_" + platformName, Context.MODE_PRIVATE);
	}

	public String getToken() {
		return store.getString("token", null);
	}

	public String getUserId() {
		return store.getString("userId", null);
	}

	/** A field of the account: "nickname", "token", "userId". */
	public String get(String key) {
		return store.getString(key, null);
	}

	void putAccount(String token, String userId, String nickname) {
		store.edit().putString("token", token).putString("userId", userId).putString("nickname", nickname).commit();
	}

	void removeAccount() {
		store.edit().clear().commit();
	}
}

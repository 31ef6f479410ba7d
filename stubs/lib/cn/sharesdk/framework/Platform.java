// Stand-in for ShareSDK's platform, without network: authorizing makes up the account from the platform and app, sharing completes at once.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

/** Results reach the listener on the main thread. */
public class Platform {

	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	public static class ShareParams {
		public String title;
		public String text;
		public String url;
		public String imageUrl;
		public int shareType;
	}

	private final Context context;
	private final String name;
	private final boolean needsAccount;
	private final PlatformDb db;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private PlatformActionListener listener;

	/** needsAccount: a login platform, valid once authorized; a sharing one is valid as it is. */
	protected Platform(Context context, String name, boolean needsAccount) {
		this.context = context.getApplicationContext();
		this.name = name;
		this.needsAccount = needsAccount;
		db = new PlatformDb(this.context, name);
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public boolean isValid() {
		return !needsAccount || db.getToken() != null;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** The user id is made from the platform's name and the app's package, the name from the id. */
	public void authorize() {
		String userId = String.valueOf((name + ":" + context.getPackageName()).hashCode() & 0x7fffffff);
		db.putAccount(UUID.randomUUID().toString(), userId, name + "用户" + userId.substring(0, Math.min(4, userId.length())));
		complete(ACTION_AUTHORIZING, new HashMap<String, Object>());
	}

	/** The authorized account's user (account null: the user logged in), authorizing first if needed. */
	public void showUser(String account) {
		if (!isValid())
			authorize();
		HashMap<String, Object> user = new HashMap<String, Object>();
		user.put("id", db.getUserId());
		user.put("nickname", db.get("nickname"));
		complete(ACTION_USER_INFOR, user);
	}

	public void removeAccount() {
		db.removeAccount();
	}

	public void share(ShareParams params) {
		complete(ACTION_SHARE, new HashMap<String, Object>());
	}

	private void complete(final int action, final HashMap<String, Object> result) {
		final PlatformActionListener target = listener;
		if (target != null)
			handler.post(() -> target.onComplete(this, action, result));
	}
}

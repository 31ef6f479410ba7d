// Stand-in for the QQ SDK's entry point, without network: a login makes up the user's open id and name from the app id.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.open.HttpStatusException;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * The open id is the MD5 of the app id and the phone's package, so one app on one phone always
 * logs in as the same user; the name is made from the open id. Answers come on the main thread.
 */
public class Tencent {

	private static final long EXPIRES_IN = 7776000;

	private final String appId;
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String openId;
	private String accessToken;
	private long expiresAt;

	private Tencent(String appId, Context context) {
		this.appId = appId;
		this.context = context;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	/**
	 * The activity and scope are ignored here; the QQ SDK uses the scope for the permissions it
	 * asks the user for.
	 */
	public void login(Activity activity, String scope, final IUiListener listener) {
		openId = md5(appId + ":" + context.getPackageName());
		accessToken = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		expiresAt = System.currentTimeMillis() + EXPIRES_IN * 1000;
		final JSONObject response = new JSONObject();
		try {
			response.put("ret", 0).put("openid", openId).put("access_token", accessToken)
					.put("expires_in", EXPIRES_IN);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		handler.post(() -> listener.onComplete(response));
	}

	public void reAuth(Activity activity, String scope, IUiListener listener) {
		login(activity, scope, listener);
	}

	public void logout(Context context) {
		openId = null;
		accessToken = null;
		expiresAt = 0;
	}

	public boolean isSessionValid() {
		return accessToken != null && System.currentTimeMillis() < expiresAt;
	}

	public String getOpenId() {
		return openId;
	}

	/** The login needs no screen here, so no screen's result is left to take. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/** Answers "user/get_simple_userinfo" (the nickname) and "oauth2.0/m_me" (the open id) for the session's user. */
	public void requestAsync(final String graphPath, Bundle params, String httpMethod, final IRequestListener listener,
			final Object state) {
		handler.post(() -> {
			try {
				JSONObject response = new JSONObject();
				if (!isSessionValid())
					response.put("ret", 100030).put("msg", "user not logged in");
				else if ("user/get_simple_userinfo".equals(graphPath))
					response.put("ret", 0).put("msg", "").put("nickname", "QQ用户" + openId.substring(0, 6));
				else if ("oauth2.0/m_me".equals(graphPath))
					response.put("ret", 0).put("client_id", appId).put("openid", openId);
				else {
					listener.onHttpStatusException(new HttpStatusException("http status code error:404"), state);
					return;
				}
				listener.onComplete(response, state);
			} catch (JSONException e) {
				listener.onJSONException(e, state);
			}
		});
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02X", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}

// Stands in for the account (sign-in) service on the user.* hosts: password verify and third-party verify,
// answered from the catalog's "accounts" (no real identity provider).
package standin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

final class AccountCalls {

	/** The secret the service shares with the app for signing third-party verifies (the app's placeholder). */
	static final String SIGN_SECRET = "YOUR_SIGN_SECRET";

	private AccountCalls() {
	}

	static void register() {
		VideoService.CALLS.put("/api/account/verify/", AccountCalls::verify);
		VideoService.CALLS.put("/api/account/thirdVerify/", AccountCalls::thirdVerify);
	}

	/** accountNum and accountPwd: result 1 with the account's number, nickname and face URL, else result 0. */
	static JSONObject verify(Map<String, String> query, Catalog catalog) throws Exception {
		JSONObject account = find(catalog, "account-num", query.get("accountNum"));
		if (account == null || !account.getString("password").equals(query.get("accountPwd")))
			return new JSONObject().put("result", 0).put("message", "wrong account or password");
		return new JSONObject().put("result", 1).put("account-Num", account.getString("account-num"))
				.put("nickName", account.getString("nick-name")).put("faceUrl-URL", account.optString("face-url"));
	}

	/**
	 * thirdNum and thirdType (1 QQ, 2 Weibo) name the account bound to that login; sign is the Base64 HMAC-SHA1
	 * of the other parameters, sorted and percent-encoded. Result 1 with the account (its password's MD5 only
	 * when it has one), else result 0.
	 */
	static JSONObject thirdVerify(Map<String, String> query, Catalog catalog) throws Exception {
		Map<String, String> signed = new TreeMap<String, String>(query);
		String sign = signed.remove("sign");
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> e : signed.entrySet())
			text.append(text.length() == 0 ? "" : "&").append(encode(e.getKey())).append('=').append(encode(e.getValue()));
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(SIGN_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		if (!Base64.getEncoder().encodeToString(mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))).equals(sign))
			return new JSONObject().put("result", 0).put("message", "bad sign");
		String type = query.get("thirdType");
		JSONObject account = find(catalog, "1".equals(type) ? "qq-id" : "2".equals(type) ? "weibo-id" : "", query.get("thirdNum"));
		if (account == null)
			return new JSONObject().put("result", 0).put("message", "no account bound to this login");
		StringBuilder md5 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(account.optString("password").getBytes(StandardCharsets.UTF_8)))
			md5.append(String.format("%02x", b));
		return new JSONObject().put("result", 1).put("thirdNum", query.get("thirdNum"))
				.put("thirdType", Integer.parseInt(type)).put("nickname", account.getString("nick-name"))
				.put("accountNum", account.getString("account-num")).put("md5AccountPwd", account.has("password") ? md5.toString() : null)
				.put("faceUrl", account.optString("face-url"));
	}

	/** The account whose field key has this value; null if none. */
	private static JSONObject find(Catalog catalog, String key, String value) {
		JSONArray accounts = catalog.array("accounts");
		for (int i = 0; i < accounts.length(); i++) {
			if (accounts.optJSONObject(i).optString(key).equals(value) && value != null)
				return accounts.optJSONObject(i);
		}
		return null;
	}

	/** Percent-encoding as signing needs it: spaces %20, '*' %2A, '~' kept. */
	private static String encode(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}
}

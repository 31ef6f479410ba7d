/*
 * Login screen that wires name and password fields, QQ and ShareSDK sign-in, and register and
 * submit buttons to their listeners. On a QQ result, QqLoginListener stores the access token and
 * fires two async requests whose UserInfoListener callbacks fill the shared nickname and openId
 * fields. Once both are set, verifyThirdParty builds a query, parses it back into pairs, sorts and
 * percent-encodes them, signs that string with HMAC-SHA1, and sends the raw query plus the
 * signature through ThirdPartyLoginTask. onActivityResult forwards every result to the Tencent
 * object.
 */
package cn.sylevan.video.client;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sylevan.common.util.Base64;
import cn.sylevan.common.util.NameValuePair;
import cn.sylevan.video.client.widget.ImoveTitleBar;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	EditText nameEdit,passwordEdit;
	Tencent tencent;
	Platform platform;
	boolean loginInProgress=false;
	
	private ImageView qqLoginButton;
	private ImageView weiboLoginButton;
	String weiboAppKey="YOUR_WEIBO_APP_KEY";
	private String qqAppId="YOUR_QQ_APP_ID";
	String scope = "all";
	/**
	 * Filled by whichever user-info response carries the field; verification waits until both this
	 * and nickname are non-null, so the two parallel requests may finish in either order.
	 */
	private String openId;
	private String nickname;
	/**
	 * Sent as thirdType in the verification query when the login came through QQ.
	 */
	private final int typeQq=1;
	final int typeWeibo=2;
	/**
	 * Sent as appKey in every verification query, so it is also part of the signed string.
	 */
	private int appKey = 1000001;
	private String accessToken;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ImoveTitleBar titleBar=(ImoveTitleBar) findViewById(R.id.titleBar);
		titleBar.setLeftButtonMode(ImoveTitleBar.MODE_BACK);
		titleBar.setTitle(R.string.login_title);
		
		nameEdit=(EditText) findViewById(R.id.txtName);
		passwordEdit=(EditText) findViewById(R.id.txtPassword);
		tencent=Tencent.createInstance(qqAppId, this.getApplicationContext());
		ShareSDK.initSDK(this);
    	// Takes the first platform ShareSDK lists; initPlatform acts on it, so this assignment
    	// must come first.
    	platform=ShareSDK.getPlatformList(this)[0];
		qqLoginButton = (ImageView) findViewById(R.id.btnQQLogin);
		weiboLoginButton = (ImageView) findViewById(R.id.btnWeiboLogin);
		//初始化platform
		initPlatform();
		weiboLoginButton.setOnClickListener(new AuthorizeClickListener(this));
		qqLoginButton.setOnClickListener(new LoginToggleListener(this));
		findViewById(R.id.btnLoginCommit).setOnClickListener(new LoginSubmitListener(this));
		findViewById(R.id.btnRegist).setOnClickListener(new RegisterClickListener(this));
	}
	
	/**
	 * A platform that already holds a valid authorization has it removed, so each visit starts
	 * with a fresh login; ShareLoginListener then receives the platform's action results.
	 */
	private void initPlatform(){
		if (platform.isValid()) {
			platform.removeAccount();
		} 
			
		platform.setPlatformActionListener(new ShareLoginListener(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result on so the Tencent SDK can process the outcome of its login screen.
		tencent.onActivityResult(requestCode, resultCode, data);
	}
	
	
	 /**
	  * A result without access_token throws JSONException, which is only printed, so no request is
	  * sent.
	  */
	 class QqLoginListener implements IUiListener {
		 
		@Override
		public void onComplete(JSONObject values) {
			try {
				accessToken = values.getString("access_token");
				
				// Both requests need a valid session and an open id; otherwise a failure toast is
				// shown instead.
				boolean ready = tencent.isSessionValid() && tencent.getOpenId() != null;
				if (ready) {
					// Both responses go to the same listener type; only the m_me listener has
					// reauthorize set, so only its return code can start reauthorization.
					tencent.requestAsync("user/get_simple_userinfo", null, "GET",
							new UserInfoListener("get_simple_userinfo", false), null);
					tencent.requestAsync("oauth2.0/m_me", null, "GET",
							new UserInfoListener("m_me", true), null);
				} else {
					Toast.makeText(LoginActivity.this, R.string.user_login_fail, Toast.LENGTH_SHORT).show();
				}
				
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onCancel() {
		}

		 
	 }
	 
	 class UserInfoListener implements IRequestListener {
			final LoginActivity outer = LoginActivity.this;

			String scope="all";
			private Boolean reauthorize=false;
			
			
		public UserInfoListener(String scope,boolean reauthorize) {
				this.scope = scope;
				this.reauthorize=reauthorize;
			}

			@Override
			public void onComplete(JSONObject response, Object state) {
				try {
					// Fields are copied only when present, so a response lacking them keeps
					// whatever an earlier response stored on the activity.
					if (response.has("nickname")) {
						nickname = response.getString("nickname");
					}
					if (response.has("openid")) {
						openId = response.getString("openid");
					}
					
					// Runs whenever both values are non-null after this response, since they live
					// on the activity rather than in this listener.
					if(nickname!=null&&openId!=null){
						verifyThirdParty(openId, typeQq, qqAppId, nickname);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// The return code is checked even if parsing above failed.
				checkRetCode(response, state);
			}

			protected void checkRetCode(JSONObject response, Object state) {
				int result;
				try {
					// A response without ret lands in the catch and is logged in full.
					result = response.getInt("ret");
					if (result == 100030&&reauthorize) {
						ReauthRunnable runnable = new ReauthRunnable(this);
					    // runOnUiThread queues the runnable on the main thread, or runs it at once
					    // if this callback is already there.
					    runOnUiThread(runnable);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("devtest", response.toString());
				}
			}

			/**
			 * Transport and parsing failures are dropped here, so a failed request leaves nickname
			 * or openId unset and verification does not start.
			 */
			@Override
			public void onIOException(IOException e, Object state) {
			}

			@Override
			public void onMalformedURLException(MalformedURLException e,
					Object state) {
			}

			@Override
			public void onJSONException(JSONException e, Object state) {
			}

			@Override
			public void onConnectTimeoutException(ConnectTimeoutException e,
					Object state) {
			}

			@Override
			public void onSocketTimeoutException(SocketTimeoutException e,
					Object state) {
			}

			@Override
			public void onNetworkUnavailableException(
					NetworkUnavailableException e, Object state) {
			}

			@Override
			public void onHttpStatusException(HttpStatusException e,
					Object state) {
			}

			@Override
			public void onUnknowException(Exception e, Object state) {
			}

		}
	 
	 /**
	  * Example: openId "a b", type 1, nickname "x" gives
	  * ?thirdNum=a%20b&thirdType=1&appKey=1000001&thirdNickname=x. The signature covers the
	  * sorted, re-encoded form of these pairs, while the URL carries the query as built here.
	  */
	 final void verifyThirdParty(String openId,int thirdType,String thirdAppId,String thirdNickname) throws UnsupportedEncodingException{
		 String query = "?thirdNum=" + Uri.encode(openId) +
		                "&thirdType=" +  thirdType +
		                "&appKey=" + appKey + 
		                "&thirdNickname=" + Uri.encode(thirdNickname);
		 
		 String signedQuery = buildSignedQuery(parseQuery(query));
		 String base64StringSignature = signHmacSha1(signedQuery);
		 // Base64 text can contain '+', '/' and '=', so it is URL-encoded before being appended as
		 // sign.
		 String encodedSignature = URLEncoder.encode(base64StringSignature, "UTF-8");
		 String requestUrl = "http://user.video.example//api/account/thirdVerify/" + query +"&sign="+ encodedSignature;
		 ThirdPartyLoginTask loginTask=new ThirdPartyLoginTask(this, this);
		 loginTask.execute(requestUrl);
	 }
	 
	 /**
	  * Takes everything after the first '?', splits on '&' then '=', and URL-decodes both sides,
	  * so '+' becomes a space. A pair with no '=' or more than one keeps its name with an empty
	  * value: "?b=2&a&c=1=2" gives (b,2), (a,""), (c,""). Without '?' the list is empty.
	  */
	 public static List<NameValuePair> parseQuery(String query) {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			int queryStart = query.indexOf("?");
			if (queryStart != -1) {
				String[] nameValuePairs = query.substring(queryStart+1).split("&");

				try {
					for (String pair : nameValuePairs) {
						
						String[] keyValue = pair.split("=");
						if (keyValue.length == 2) {
						
						pairs.add(new NameValuePair(URLDecoder.decode(keyValue[0], "UTF-8"),
								URLDecoder.decode(keyValue[1], "UTF-8")));
						}
						else {
							pairs.add(new NameValuePair(URLDecoder.decode(keyValue[0], "UTF-8"), ""));
						}
					}
				} catch (UnsupportedEncodingException e) {
				}
			}
			return pairs;
		}
	  
	  /**
	   * Sorts the caller's list in place using NameValuePair's own ordering, then joins it
	   * unquoted.
	   */
	  public static String buildSignedQuery(List<NameValuePair> signedParams) {
			Collections.sort(signedParams);
			String signedQuery = joinParams(signedParams, "&", false);
			
			return signedQuery;
		}
	  
	  /**
	   * With quote false: [(a,1),(b,x y)] and "&" give a=1&b=x%20y. With quote true each value is
	   * wrapped in double quotes: [(a,1),(b,2)] and "," give a="1",b="2".
	   */
	  public static String joinParams(List<NameValuePair> params, String separator, boolean quote) {
			StringBuffer joined = new StringBuffer();

			for (NameValuePair nvp : params) {
				if (joined.length() != 0) {
					if (quote)
						joined.append("\"");
						
					joined.append(separator);
				}

				joined.append(percentEncode(nvp.getName())).append("=");
				if (quote)
					joined.append("\"");
					
				joined.append(percentEncode(nvp.getValue()));
				
				
			}
			if (joined.length() != 0 && quote)
				joined.append("\"");
				
			return joined.toString();
		}
	  
	  /**
	   * Starts from URLEncoder's form encoding and moves it to RFC 3986 style: '*' becomes %2A,
	   * '+' becomes %20, %7E becomes '~'. Example: "a b*~" encodes to a+b*%7E and ends as
	   * a%20b%2A~.
	   */
	  public static String percentEncode(String s) {
			String encoded = null;
			try {
				encoded = URLEncoder.encode(s, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			
			}
			// encode '*' and spaces as percent escapes, and restore '~'
			StringBuffer buff = new StringBuffer(encoded.length());
			for (int i = 0; i < encoded.length(); i++) {
				if (encoded.charAt(i) == '*') {
					buff.append("%2A");
				} else if (encoded.charAt(i) == '+') {
					buff.append("%20");
				} else if (encoded.charAt(i) == '%' && i + 1 < encoded.length()
						&& encoded.charAt(i + 1) == '7' && encoded.charAt(i + 2) == 'E') {
					buff.append('~');
					i += 2;
				} else {
					buff.append(encoded.charAt(i));
				}
			}
			return buff.toString();
		}
	 
	  /**
	   * Computes HMAC-SHA1 over the query bytes with a fixed key, both converted with the platform
	   * default charset, and returns Base64.encode of the digest as a String.
	   */
	  private String signHmacSha1(String signedQuery) {
			byte[] rawHmac = null;
			try {
				String key = "YOUR_SIGN_SECRET";
				Mac mac = Mac.getInstance("HmacSHA1");
				SecretKeySpec secret = new SecretKeySpec(key.getBytes(), "HmacSHA1");
				mac.init(secret);
				
				rawHmac = mac.doFinal(signedQuery.getBytes());
			} catch (InvalidKeyException e) {
			
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
			}
			return new String(Base64.encode(rawHmac));
			
		}
	  
}

/*
 * Fetches a JSON object by HTTP GET on a background thread and passes it to subclass callbacks on
 * the main thread, falling back to a cached copy when the request gives nothing. onPreExecute may
 * show a loading dialog, and doInBackground calls requestJson with the shared client from
 * getHttpClient. handleResult then closes the dialog, asks CacheManager for a copy when there is
 * no result, and chooses between onSuccess and onError. Replies accepted through their "success"
 * flag are saved in the cache under the request url, which is the same key the fallback reads. A
 * single static client keeps cookies across all tasks in a persistent store.
 */
package cn.sylevan.video.client.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import cn.sylevan.common.cookie.PersistentCookieStore;
import cn.sylevan.video.client.db.CacheManager;
import cn.sylevan.video.client.widget.LoadingDialog;

public abstract class HttpJsonTask extends AsyncTask<String, Void, JSONObject> {
	private Context context;
	private LoadingDialog progressDialog;
	private String loadingMessage;
	/**
	 * Set by requestJson on the background thread and read by handleResult as the cache key. It
	 * stays null if requestJson fails before assigning it.
	 */
	private String url; //used to load cache
	/**
	 * When true, handleResult passes any non-null reply to onSuccess, skipping the "success" check
	 * and the cache save.
	 */
	private boolean isShortUrl=false;

	private static DefaultHttpClient httpClient;

	public HttpJsonTask(Context context) {
		super();
		this.context = context;
		if(!(context instanceof Activity)){
			throw new IllegalArgumentException("Do always pass an activity as the context") ;
		}

	}

	/**
	 * A loadingMsgId of 0 or less leaves loadingMessage null, so no dialog is shown. This
	 * constructor does not check for an Activity, but onPreExecute casts the context to one inside
	 * its try block.
	 */
	public HttpJsonTask(Context context, int loadingMsgId) {
		this.context = context;
		if (loadingMsgId > 0) {
			this.loadingMessage = context.getResources().getString(loadingMsgId);
		}
	}

	public Context getContext() {
		return context;
	}

	protected JSONObject requestJson(String... url) {
		JSONObject result = null;
		try {
			DefaultHttpClient client = HttpJsonTask.getHttpClient(this.context);
			this.url = url[0];
			if(this.url.contains("shortUrl/get/?"))
				isShortUrl=true;
			HttpGet httpGet = new HttpGet(this.url);
			HttpResponse response = client.execute(httpGet);

			int responseCode = response.getStatusLine().getStatusCode();
			// A non-200 status leaves result null. Its body is still read so that the entity is
			// consumed before the method returns.
			if (HttpStatus.SC_OK == responseCode) {
				String json = EntityUtils.toString(response.getEntity(), "UTF-8");
				result = new JSONObject(json);

			} else {
				EntityUtils.toString(response.getEntity());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		try {
			// The dialog is skipped while the activity is finishing, and any failure to show it is
			// only printed.
			if(loadingMessage!=null &&!((Activity)context).isFinishing())
				progressDialog =LoadingDialog.show(context, loadingMessage, true) ;
		} catch (Exception e) {
			e.printStackTrace() ;
		}
	}

	protected abstract void onSuccess(JSONObject result);

	@Override
	protected JSONObject doInBackground(String... params) {
		return requestJson(params);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		handleResult(result);
	}

	protected final void handleResult(JSONObject result) {
		if(progressDialog!=null&&progressDialog.isShowing()){
			try {progressDialog.dismiss();} catch (Exception e) {}
			progressDialog=null ;
		}

		// Covers network errors, non-200 statuses and unparsable bodies alike. A cached copy that
		// parses is then judged by the same checks below.
		if(result==null){
			//从缓存中加载
			String cache= CacheManager.getInstance(context).getResult(url);
			if(cache!=null){
				try {
					Log.d("imove","No response from server, using cache result.");
					result = new JSONObject(cache);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

		// The checks run in order. A "result" of 1 succeeds without caching, then short-url
		// replies pass, and then "success" true is cached and passed. Anything else goes to
		// onError. Example: {"success":false} reaches onError, while {"result":1} reaches
		// onSuccess but is not cached.
		try {
			if (result == null) {
				onError(result);
			} else if (result.has("result") && (result.getInt("result") == 1)) {
				onSuccess(result);
			} else if(isShortUrl){
				onSuccess(result);

			} else if(result.has("success") && result.getBoolean("success")){
				CacheManager.getInstance(context).saveResult(url,result);
				onSuccess(result);
			}else {
				onError(result);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			try {
				onError(result);
			} catch (Exception e1) {
				e.printStackTrace() ;
			}
		} catch(Exception e){
			e.printStackTrace() ;
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();

		if(progressDialog!=null){
			try {progressDialog.dismiss();} catch (Exception e) {}
		}
	}

	protected void onError(JSONObject result) {
		//do nothing
	}


	/** 以Gzip解压服务器返回的数据 **/
	static class GzipEntity extends HttpEntityWrapper {
		public GzipEntity(final HttpEntity entity) {
			super(entity);
		}

		@Override
		public InputStream getContent() throws IOException {
			return new GZIPInputStream(wrappedEntity.getContent());
		}

		@Override
		public long getContentLength() {
			// The decompressed size is not known in advance, so -1 reports the length as unknown.
			return -1;
		}
	}

	/**
	 * Builds the client lazily on the first call and returns the same instance afterwards. The
	 * cookie store uses the context from that first call. Connections time out after 6000 ms and
	 * reads after 5000 ms.
	 */
	public static DefaultHttpClient getHttpClient(Context ctx) {
		if (HttpJsonTask.httpClient == null) {
			DefaultHttpClient client = new DefaultHttpClient();
			HttpParams params = client.getParams();
			ClientConnectionManager mgr = client.getConnectionManager();

			HttpConnectionParams.setConnectionTimeout(params, 6000);
			HttpConnectionParams.setSoTimeout(params, 5000);
			// Reuses the timeout params and the scheme registry of the temporary client. The
			// thread-safe manager lets tasks running at once share this one client.
			httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);
			//添加cookie
			CookieStore cookieStore = new PersistentCookieStore(ctx);
			httpClient.setCookieStore(cookieStore);
			httpClient.addRequestInterceptor(new GzipRequestInterceptor());
			httpClient.addResponseInterceptor(new GzipResponseInterceptor());

		}

		return HttpJsonTask.httpClient;
	}
}

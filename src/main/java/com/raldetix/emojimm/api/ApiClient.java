/*
 * Builds a request envelope for each server operation and starts an ApiTask to send it. Each
 * public method fills a payload JSONObject, wraps it with buildEnvelope using an operation number
 * and ApiConfig values, then gives the payload, the envelope and the listener to a new ApiTask
 * tagged with an ApiMethod and calls execute. Results arrive only through the listener. All tasks
 * started by one ApiClient share the single HTTP client made in the constructor.
 */
package com.raldetix.emojimm.api;

import com.raldetix.emojimm.EmojiApp;
import com.raldetix.emojimm.api.ApiConfig.ApiMethod;
import com.raldetix.emojimm.util.CryptoUtil;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
	/**
	 * Created once per ApiClient and passed to every ApiTask it starts; the thread-safe connection
	 * manager lets those tasks use it from background threads.
	 */
	private AbstractHttpClient httpClient;
	
	/**
	 * Both timeouts are in milliseconds, so a connect or a read that stalls longer than 10 seconds
	 * fails the request. Plain http on port 80 and https on port 443 are the only registered
	 * schemes.
	 */
	public static AbstractHttpClient createHttpClient() {
		int timeoutConnection = 10000;
		int timeoutSocket = 10000;

		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
		HttpConnectionParams.setSoTimeout(params, timeoutSocket);
		HttpProtocolParams.setContentCharset(params, "utf-8");

		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		
		ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, registry);
		return new DefaultHttpClient(manager, params);
	}
	
	/**
	 * The read timeout is set again on the request itself. The gzip Accept-Encoding header is what
	 * makes ApiTask check Content-Encoding and unzip the body.
	 */
	public static HttpPost createPost(String url) {
		int timeout = 10000;
		HttpPost post = new HttpPost(url);
		HttpParams params = post.getParams();
		params.setParameter(CoreConnectionPNames.SO_TIMEOUT, timeout);
		post.addHeader("Accept-Encoding", "gzip");
		return post;
	}
	
	public ApiClient() {
		httpClient = createHttpClient();
	}
	
	/**
	 * As in every request method here, a JSONException while building stops before the task
	 * starts, so the listener gets neither onSuccess nor onFailure.
	 */
	public void loadCategories(final ResponseListener listener) {
		try {
			JSONObject payload = new JSONObject();
			payload.putOpt("pageSize", "");
			payload.putOpt("pageIndex", "");
			JSONObject envelope = buildEnvelope(payload, "I10001", ApiConfig.versionNo);
			
			ApiTask task = new ApiTask(ApiMethod.GET_CATEGORIES, httpClient, listener);
			task.setPayload(payload);
			task.setEnvelope(envelope);
			task.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void loadPackages(final ResponseListener listener, int categoryId) {
		try {
			JSONObject payload = new JSONObject();
			payload.putOpt("categroyId", categoryId);
			payload.putOpt("pageSize", "");
			payload.putOpt("pageIndex", "");
			// The uuid comes from CryptoUtil.deviceId for the application instance; loadPackage,
			// setLike and setDownload send the same value.
			payload.putOpt("uuid", CryptoUtil.deviceId(EmojiApp.getInstance()));
			JSONObject envelope = buildEnvelope(payload, "I10002", ApiConfig.versionNo);
			
			ApiTask task = new ApiTask(ApiMethod.GET_PACKAGES, httpClient, listener);
			task.setPayload(payload);
			task.setEnvelope(envelope);
			task.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the same operation number as loadPackages. The two differ only in the payload, which
	 * here carries packageId with an empty category, and in the ApiMethod tag that the listener
	 * can read from the task.
	 */
	public void loadPackage(final ResponseListener listener, int packageId) {
		try {
			JSONObject payload = new JSONObject();
			payload.putOpt("categroyId", "");
			payload.putOpt("pageSize", "");
			payload.putOpt("pageIndex", "");
			payload.putOpt("packageId", packageId);
			payload.putOpt("uuid", CryptoUtil.deviceId(EmojiApp.getInstance()));
			JSONObject envelope = buildEnvelope(payload, "I10002", ApiConfig.versionNo);
			
			ApiTask task = new ApiTask(ApiMethod.GET_PACKAGE, httpClient, listener);
			task.setPayload(payload);
			task.setEnvelope(envelope);
			task.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void loadBanners(final ResponseListener listener, int categoryId) {
		try {
			JSONObject payload = new JSONObject();
			payload.putOpt("categroyId", categoryId);
			JSONObject envelope = buildEnvelope(payload, "I10003", ApiConfig.versionNo);
			
			ApiTask task = new ApiTask(ApiMethod.GET_BANNERS, httpClient, listener);
			task.setPayload(payload);
			task.setEnvelope(envelope);
			task.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shares its operation number with loadBanners, but selects one banner by bannerId and leaves
	 * the category empty.
	 */
	public void loadBanner(final ResponseListener listener, int bannerId) {
		try {
			JSONObject payload = new JSONObject();
			payload.putOpt("bannerId", bannerId);
			payload.putOpt("categroyId", "");
			JSONObject envelope = buildEnvelope(payload, "I10003", ApiConfig.versionNo);
			
			ApiTask task = new ApiTask(ApiMethod.GET_BANNER, httpClient, listener);
			task.setPayload(payload);
			task.setEnvelope(envelope);
			task.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * setLike and setDownload build the same payload and operation number; they differ only in the
	 * praiseType value and the ApiMethod tag.
	 */
	public void setLike(final ResponseListener listener, int packageId) {
		try {
			JSONObject payload = new JSONObject();
			payload.putOpt("reqTitleId", packageId);
			payload.putOpt("praiseType", "05");
			payload.putOpt("direct", "01");
			payload.putOpt("uuid", CryptoUtil.deviceId(EmojiApp.getInstance()));
			JSONObject envelope = buildEnvelope(payload, "B32008", ApiConfig.versionNo);
			
			ApiTask task = new ApiTask(ApiMethod.SET_LIKE, httpClient, listener);
			task.setPayload(payload);
			task.setEnvelope(envelope);
			task.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void setDownload(final ResponseListener listener, int packageId) {
		try {
			JSONObject payload = new JSONObject();
			payload.putOpt("reqTitleId", packageId);
			payload.putOpt("praiseType", "06");
			payload.putOpt("direct", "01");
			payload.putOpt("uuid", CryptoUtil.deviceId(EmojiApp.getInstance()));
			JSONObject envelope = buildEnvelope(payload, "B32008", ApiConfig.versionNo);
			
			ApiTask task = new ApiTask(ApiMethod.SET_DOWNLOAD, httpClient, listener);
			task.setPayload(payload);
			task.setEnvelope(envelope);
			task.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * org.json putOpt skips a null value, so a null deviceId or deviceToken drops that key from
	 * the payload instead of failing.
	 */
	public void registerPush(final ResponseListener listener, String deviceId, String deviceToken) {
		try {
			JSONObject payload = new JSONObject();
			payload.putOpt("deviceid", deviceId);
			payload.putOpt("devicetoken", deviceToken);
			payload.putOpt("source", "android");
			JSONObject envelope = buildEnvelope(payload, "I10004", ApiConfig.versionNo);
			
			ApiTask task = new ApiTask(ApiMethod.SET_PUSH, httpClient, listener);
			task.setPayload(payload);
			task.setEnvelope(envelope);
			task.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Any of the five contact strings that is null is likewise left out of the payload by putOpt.
	 */
	public void submitCompany(final ResponseListener listener, String companyName, String contactName, String tel, String email, String weixin) {
		try {
			JSONObject payload = new JSONObject();
			payload.putOpt("company", companyName);
			payload.putOpt("contact", contactName);
			payload.putOpt("phone", tel);
			payload.putOpt("email", email);
			payload.putOpt("weixin", weixin);
			JSONObject envelope = buildEnvelope(payload, "I10005", ApiConfig.versionNo);
			
			ApiTask task = new ApiTask(ApiMethod.SUBMIT_COMPANY, httpClient, listener);
			task.setPayload(payload);
			task.setEnvelope(envelope);
			task.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The payload never travels as plain JSON: its text goes through CryptoUtil.encrypt with
	 * ApiConfig.secretKey, and the returned string is stored under "data". The other envelope
	 * fields are fixed or come from ApiConfig.
	 */
	private JSONObject buildEnvelope(JSONObject payload, String methodNo, String versionNo) throws JSONException {
		JSONObject envelope = new JSONObject();
		envelope.putOpt("methodno", methodNo);
		envelope.putOpt("versionno", versionNo);
		envelope.putOpt("logintype", ApiConfig.loginType);
		// ApiTask treats a response as successful only when its success field holds this same
		// value, "0000".
		envelope.putOpt("success", "0000");
		envelope.putOpt("qybm", ApiConfig.appCode);
		envelope.putOpt("datatype", "03");
		// A null payload gives an empty data string; every caller in this class passes a non-null
		// payload.
		if (payload != null) {
			String content = CryptoUtil.encrypt(payload.toString(), ApiConfig.secretKey);
			envelope.putOpt("data", content);
		} else {
			envelope.putOpt("data", "");
		}
		return envelope;
	}
}

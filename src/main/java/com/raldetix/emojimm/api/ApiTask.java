/*
 * Sends one prepared envelope to the server in the background and reports the outcome to a
 * ResponseListener when done. The caller must set the envelope before calling execute.
 * doInBackground posts it as the form field appJsonData and reads the body, which may be gzipped,
 * into response. onPostExecute then checks the success code, decrypts and parses the data into
 * result, and calls exactly one listener method when a listener is set.
 */
package com.raldetix.emojimm.api;

import android.os.AsyncTask;
import android.util.Log;

import com.raldetix.emojimm.api.ApiConfig.ApiMethod;
import com.raldetix.emojimm.util.CryptoUtil;
import com.raldetix.emojimm.util.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiTask extends AsyncTask<Void, Void, Void> {
	private static final String logTag = ApiTask.class.getCanonicalName();
	
	private AbstractHttpClient httpClient;
	private ApiMethod apiMethod;
	private JSONObject envelope;
	private JSONObject payload;
	private JSONObject response;
	private Object result;
	private ResponseListener listener;
    
    public ApiTask(ApiMethod method, AbstractHttpClient client, ResponseListener listener) {
    	apiMethod = method;
    	httpClient = client;
    	this.listener = listener;
    	envelope = null;
    	payload = null;
    	response = null;
    	result = null;
    }
    
    public ApiMethod getApiMethod() {
    	return apiMethod;
    }
    
    public void setPayload(JSONObject payload) {
    	this.payload = payload;
    }
    
    public void setEnvelope(JSONObject envelope) {
    	this.envelope = envelope;
    }
    
    public JSONObject getEnvelope() {
    	return envelope;
    }
    
    public JSONObject getPayload() {
    	return payload;
    }
    
    public JSONObject getResponse() {
    	return response;
    }
    
    /**
     * Holds a JSONObject or a JSONArray after a successful parse. Stays null when the decrypted
     * data is empty, starts with another character or fails to parse.
     */
    public Object getResult() {
    	return result;
    }
    
    @Override
    protected Void doInBackground(Void... params) {
		try {
			HttpPost post = ApiClient.createPost(ApiConfig.serverUrl);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            // A null envelope throws here; the catch-all below swallows it, response stays null,
            // and the listener gets onFailure.
            pairs.add(new BasicNameValuePair("appJsonData", envelope.toString()));
			post.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
			
			HttpResponse httpResponse = httpClient.execute(post);
			
			Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
			InputStream inputStream = null;
			// Content-Encoding is matched ignoring case, so "GZIP" is also unzipped; any other
			// encoding, or none, reads the entity stream directly.
			if(contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
				inputStream = new GZIPInputStream(httpResponse.getEntity().getContent());
			}
			if(inputStream == null) inputStream = httpResponse.getEntity().getContent();
		    
			String responseContent;
			try {
				responseContent = FileUtils.readToString(inputStream);
			} finally {
				// Closing in finally releases the stream even when reading fails.
				inputStream.close();
			}
			response = new JSONObject(responseContent);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
        return null;
    }

    @Override
    protected void onPostExecute(Void value) {
    	// must at least log either a success or a failure for each operation
    	
    	Log.i(logTag, response != null ?
				apiMethod.toString() + " code=" + response.optString("success") :
				apiMethod.toString());
    	
    	// A call counts as a success only when the server's success field equals "0000"; a missing
    	// field gives an empty string and so a failure.
    	if (response != null && "0000".equals(response.optString("success"))) {
    		String responseData = CryptoUtil.decrypt(response.optString("data"), ApiConfig.secretKey);
			try {
				if (responseData != null && responseData.length() > 0) {
					// The first character picks the parser: "{" gives a JSONObject, "[" a
					// JSONArray. Any other character, or a JSONException, falls through to the
					// plain onSuccess below with result still null.
					if (responseData.charAt(0) == '{') {
						result = new JSONObject(responseData);
						if (listener != null) {
							listener.onSuccess(this);
							return;
						}
					} else if (responseData.charAt(0) == '[') {
						if (listener != null) {
							result = new JSONArray(responseData);
							listener.onSuccess(this);
							return;
						}
					}
				}
			} catch (JSONException e) {
				// unparsable data is still reported as a success
			}
			if (listener != null) listener.onSuccess(this);
    	} else {
			// On failure, whatever was sent and received is logged at debug level before
			// onFailure.
			if (payload != null) Log.d(logTag, payload.toString());
			if (envelope != null) Log.d(logTag, envelope.toString());
			if (response != null) Log.d(logTag, response.toString());
			
			if (listener != null) listener.onFailure(this);
    	}
    }
}

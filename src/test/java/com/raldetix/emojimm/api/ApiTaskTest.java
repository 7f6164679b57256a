package com.raldetix.emojimm.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.raldetix.emojimm.AppTest;
import com.raldetix.emojimm.api.ApiConfig.ApiMethod;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.AbstractHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * Runs API calls through ApiClient and through ApiTask built directly, and files each task handed
 * to the listener into a succeeded or failed list in arrival order. The tests then check which
 * callback each call reached and what response and result it carried.
 */
public class ApiTaskTest extends AppTest {
	private final List<ApiTask> succeeded = new ArrayList<ApiTask>(), failed = new ArrayList<ApiTask>();
	private final ResponseListener listener = new ResponseListener() {
		public void onSuccess(ApiTask task) {
			succeeded.add(task);
		}

		public void onFailure(ApiTask task) {
			failed.add(task);
		}
	};

	/**
	 * Sums both lists, so the wait ends once the expected number of tasks has answered either way,
	 * and a task that never answers keeps the wait from ending.
	 */
	private void awaitAnswers(int count) {
		waitFor(() -> succeeded.size() + failed.size() == count);
	}

	@Test
	public void failureCodeAndUnreachableServerReachOnFailure() throws Exception {
		new ApiClient().loadPackage(listener, 999);
		int closedPort;
		// Port 0 makes the system pick a free port, and closing the socket at once leaves that
		// port with no listener, so a proxy pointed there refuses the connection.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		AbstractHttpClient client = ApiClient.createHttpClient();
		client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("127.0.0.1", closedPort));
		ApiTask unreachable = new ApiTask(ApiMethod.GET_CATEGORIES, client, listener);
		unreachable.setEnvelope(new JSONObject());
		unreachable.execute();
		awaitAnswers(2);
		assertTrue(succeeded.isEmpty());
		// The checks index the failed list by position, so they rely on the package request for id
		// 999 answering before the unreachable task.
		assertEquals(ApiMethod.GET_PACKAGE, failed.get(0).getApiMethod());
		// A server answer with a failure code still leaves a response object, while the refused
		// connection leaves the response null; neither yields a result.
		assertEquals("9999", failed.get(0).getResponse().getString("success"));
		assertNull(failed.get(0).getResult());
		assertNull(failed.get(1).getResponse());
	}

	@Test
	public void objectAndArrayAnswersReachOnSuccess() throws Exception {
		ApiClient api = new ApiClient();
		api.setLike(listener, 31);
		api.loadCategories(listener);
		awaitAnswers(2);
		assertTrue(failed.isEmpty());
		// The like call's result is a JSON object and the categories call's result is an array, so
		// the result keeps the answer's shape. The casts rely on setLike answering first.
		JSONObject like = (JSONObject) succeeded.get(0).getResult();
		assertEquals(31, like.getInt("id"));
		assertEquals(1, like.getInt("likeFlag"));
		assertEquals("Animals", ((JSONArray) succeeded.get(1).getResult()).getJSONObject(0).getString("name"));
	}
}

// Stand-in for the messenger SDK, whose other end is the messenger app: it reads the messenger's
// request from an Intent and keeps every message sent to the messenger in SENT for a test to read.
package com.selrovel.sdk.api;

import android.content.Context;
import android.content.Intent;

import com.selrovel.sdk.model.SdkResponse;
import com.selrovel.sdk.openapi.ApiRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SdkApi {
	public static final List<SdkResponse> SENT = new ArrayList<SdkResponse>();

	public SdkApi(Context context) {
	}

	/**
	 * Null when the Intent carries no request.
	 */
	public ApiRequest readRequest(Intent intent) {
		String transaction = intent == null ? null : intent.getStringExtra(ApiRequest.EXTRA_TRANSACTION);
		return transaction == null ? null : new ApiRequest(transaction);
	}

	/**
	 * Sends an emoji file to the messenger; false when the file is missing.
	 */
	public boolean sendEmoji(String filePath) {
		return sendResponse(new ApiRequest(null), filePath);
	}

	/**
	 * Answers the messenger's request with an emoji file; false when the file is missing.
	 */
	public boolean sendResponse(ApiRequest request, String filePath) {
		if (!new File(filePath).isFile())
			return false;
		SENT.add(new SdkResponse(request.transaction, filePath));
		return true;
	}
}

// Stand-in for the messenger SDK's message: an emoji file, answering a request or sent on its own.
package com.selrovel.sdk.model;

public class SdkResponse {
	public final String transaction;
	public final String filePath;

	public SdkResponse(String transaction, String filePath) {
		this.transaction = transaction;
		this.filePath = filePath;
	}
}

// Stand-in for the messenger SDK's request: the messenger puts its transaction id in the Intent
// that opens the app's entry activity.
package com.selrovel.sdk.openapi;

public class ApiRequest {
	public static final String EXTRA_TRANSACTION = "com.selrovel.sdk.transaction";

	public final String transaction;

	public ApiRequest(String transaction) {
		this.transaction = transaction;
	}
}

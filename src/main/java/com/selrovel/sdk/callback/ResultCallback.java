/*
 * Callback receiving the originating request, its response and an integer status code.
 */
package com.selrovel.sdk.callback;

import com.selrovel.sdk.model.SdkResponse;
import com.selrovel.sdk.openapi.ApiRequest;

public interface ResultCallback
{
    void onResult(ApiRequest request, SdkResponse response, int statusCode);
}

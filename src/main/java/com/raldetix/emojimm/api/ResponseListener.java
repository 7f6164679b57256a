/*
 * Callbacks through which an ApiTask reports its success or failure.
 */
package com.raldetix.emojimm.api;

public interface ResponseListener {
	public void onSuccess(ApiTask task);
	public void onFailure(ApiTask task);
}

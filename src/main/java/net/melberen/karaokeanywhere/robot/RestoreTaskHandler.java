/*
 * Counts down the fragment's outstanding load requests as each one finishes; when the count
 * reaches zero, the loading spinner is hidden.
 */
package net.melberen.karaokeanywhere.robot;

import com.loopj.android.http.JsonHttpResponseHandler;

final class RestoreTaskHandler extends JsonHttpResponseHandler {
	final WebFragment manager;
	
	RestoreTaskHandler(WebFragment fragment) {
		manager = fragment;
	}

	@Override
	public final void onFinish() {
		super.onFinish();

		// onFinish runs after both success and failure, so failed requests also count down.
		manager.loadCount--;
		if (manager.loadCount == 0) {
			// Hide the loading spinner
			manager.hideLoading();
			ApiClient.createAccount("Restore complete", "Restore complete");
		}
	}
}

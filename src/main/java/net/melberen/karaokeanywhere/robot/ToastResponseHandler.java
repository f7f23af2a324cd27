/*
 * Handles a response that carries the user's profile: it replaces the current user from the JSON
 * and shows a success toast, or the failure toast if the request or parsing fails.
 */
package net.melberen.karaokeanywhere.robot;

import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

final class ToastResponseHandler extends JsonHttpResponseHandler {

	/**
	 * Either message may be null, which suppresses that toast without changing how the profile is
	 * handled.
	 */
	final String successMessage;
	final String failureMessage;

	ToastResponseHandler(String successMessage, String failureMessage) {
		this.successMessage = successMessage;
		this.failureMessage = failureMessage;
	}

	@Override
	public final void onFailure(int statusCode, Header[] headers, String errStr, Throwable error) {
		if (failureMessage != null) {
			Toast.makeText(Application.getContext(), failureMessage, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public final void onSuccess(JSONObject response) {
		try {
			// If fromJson throws, setCurrentUser is skipped and the old profile stays.
			ApiClient.setCurrentUser(UserProfile.fromJson(response));
			if (successMessage != null) {
				Toast.makeText(Application.getContext(), successMessage, Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			if (failureMessage != null) {
				Toast.makeText(Application.getContext(), failureMessage, Toast.LENGTH_LONG).show();
			}
		}
	}
}

/*
 * Fills the edit-profile form from the account JSON returned by the users/account request that
 * EditProfileFragment starts in onCreateView.
 */
package net.melberen.karaokeanywhere.robot;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

final class AccountLoadHandler extends JsonHttpResponseHandler {

	private final EditProfileFragment fragment;
	
	AccountLoadHandler(final EditProfileFragment parent) {
		fragment = parent;
	}
	
	@Override
	public final void onFailure(final int status, final Header[] headers, final String
			response, final Throwable error) {
	}

	@Override
	public final void onSuccess(final JSONObject json) {
		// A body that UserProfile.fromJson cannot parse is dropped, and so is a failed request, so
		// the form keeps the blank and dash placeholders set in onCreateView.
		try {
			final UserProfile user = UserProfile.fromJson(json);
			fragment.showAccount(user);
		} catch (JSONException ignored) {
		}
	}

}

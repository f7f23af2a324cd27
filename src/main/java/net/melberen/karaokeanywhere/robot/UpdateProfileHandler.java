/*
 * Handles the users/account/update reply: shows any "msg" from the result metadata in a dialog,
 * and after success or failure clears the help text and re-enables the save button.
 */
package net.melberen.karaokeanywhere.robot;

import android.app.AlertDialog;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

final class UpdateProfileHandler extends JsonHttpResponseHandler {

	private final EditProfileFragment fragment;
	
	UpdateProfileHandler(final EditProfileFragment parent) {
		fragment = parent;
	}
	
	@Override
	public final void onFailure(final int status, final Header[] headers, final String
			response, final Throwable error) {
		// A failed request resets the form so the user can save again, without a dialog.
		fragment.showHelpText(null);
		fragment.saveButton.setEnabled(true);
	}

	@Override
	public final void onSuccess(final JSONObject json) {
		try {
			final OperationResult result = OperationResult.parse(json);
	
			// optString without a fallback returns an empty string for a missing key, so the
			// length check is what skips the dialog.
			final String msg = result.metadata.optString("msg");

			if (msg != null && msg.length() > 0) {
				final AlertDialog.Builder builder = new
						AlertDialog.Builder(fragment.getActivity());
				builder.setTitle("Update Profile").setMessage(msg)
						.setPositiveButton("OK",
								new AlertOkListener(this)).show();
			}
		} catch (final JSONException exc) {
			exc.printStackTrace();
		} finally {
			// The finally block resets the form whether parsing succeeded or threw.
			fragment.showHelpText(null);
			fragment.saveButton.setEnabled(true);
		}
	}

}

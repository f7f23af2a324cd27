/*
 * Turns the users/signup reply into either a stored identity token plus the onSignupSucceeded
 * callback, or an error dialog.
 */
package net.melberen.karaokeanywhere.robot;

import android.app.AlertDialog;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import net.melberen.karaokeanywhere.robot.Services.ClientIdentity;

final class SignupHandler extends JsonHttpResponseHandler {

	private final SignupFragment fragment;
	
	SignupHandler(final SignupFragment parent) {
		fragment = parent;
	}

	@Override
	public final void onFailure(final int status, final Header[] headers,
			final String response, final Throwable error) {
		
		// A failed request shows the generic message, the same text used when the reply cannot be
		// parsed.
		new AlertDialog.Builder(fragment.getActivity()).setTitle("Signup Error")
				.setMessage("There was an error signing up.")
				.setPositiveButton("OK", null).show();
	}

	@Override
	public final void onSuccess(final JSONObject json) {
		try {
			final OperationResult result = OperationResult.parse(json);
			String identityToken = null, errorMessage = null;
			
			// optString with a null fallback gives null for a missing key, so metadata
			// {"error":"taken"} yields errorMessage "taken" and identityToken null.
			if (result.metadata != null) {
				identityToken = result.metadata.optString("token", null);
				errorMessage = result.metadata.optString("error", null);
			}
			
			// Success needs both the result flag and a token; a success reply without a token
			// still shows the error dialog.
			if (result.success && identityToken != null) {
				ClientIdentity.getInstance();
				ClientIdentity.setToken(identityToken);
				fragment.listener.onSignupSucceeded();
			} else {
				new AlertDialog.Builder(fragment.getActivity())
						.setTitle("Signup Error")
						.setMessage((errorMessage == null)
								? "There was an error signing up."
								: errorMessage).setPositiveButton("OK", null).show();
			}
			
			// Runs after either outcome so the form can be submitted again.
			fragment.showHelpText(null);
			fragment.signupButton.setEnabled(true);
		} catch (final JSONException exc) {
			new AlertDialog.Builder(fragment.getActivity())
					.setTitle("Signup Error")
					.setMessage("There was an error signing up.")
					.setPositiveButton("OK", null).show();
			fragment.showHelpText(null);
			fragment.signupButton.setEnabled(true);
		}
	}

}

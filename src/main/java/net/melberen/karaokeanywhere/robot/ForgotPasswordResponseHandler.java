/*
 * Handles the reply to EmailLoginFragment.requestPasswordReset. Every outcome ends in a Password
 * Reset dialog: a confirmation when OperationResult reports success, otherwise the server's error
 * text or a generic message. Like the authenticate handler, it re-enables both buttons and hides
 * the help line on every path, restoring what requestPasswordReset disabled.
 */
package net.melberen.karaokeanywhere.robot;

import android.app.AlertDialog;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

final class ForgotPasswordResponseHandler extends JsonHttpResponseHandler {

    final EmailLoginFragment fragment;

    ForgotPasswordResponseHandler(EmailLoginFragment emailLoginFragment)
    {
        this.fragment = emailLoginFragment;
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, String data, Throwable throwable) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        final String message = "There was an error resetting your password";
        builder.setTitle("Password Reset")
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
        fragment.loginButton.setEnabled(true);
        fragment.forgotButton.setEnabled(true);
        fragment.showHelp(null);
    }

    @Override
    public final void onSuccess(JSONObject response) {
        try
        {
            OperationResult result = OperationResult.parse(response);
            String findMessage = "There was an error resetting your password";
            // This is shown only when success is false. A server error string takes priority;
            // otherwise the generic text shared with onFailure and the parse-error branch is used.
            String message = result.error != null ? result.error : findMessage;
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
            builder.setTitle("Password Reset")
                   .setMessage(result.success ?
                           "Password reset instructions have been sent to your email address." :
                           message)
                   .setPositiveButton("OK", null)
                   .show();
        }
        catch(JSONException e)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
            String message = "There was an error resetting your password";
            builder.setTitle("Password Reset")
                    .setMessage(message)
                    .setPositiveButton("OK", null)
                    .show();
        }
        finally
        {
            // finally runs after either dialog, so the buttons come back whether or not the reply
            // parsed; transport failures take the same steps in onFailure.
            fragment.loginButton.setEnabled(true);
            fragment.forgotButton.setEnabled(true);
            fragment.showHelp(null);
        }
    }
}

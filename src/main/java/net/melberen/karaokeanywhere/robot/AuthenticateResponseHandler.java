/*
 * Handles the reply to the authenticate request sent by EmailLoginFragment.login. A reply counts
 * as a sign-in only when OperationResult reports success and its metadata holds a token; the token
 * is then stored in ClientIdentity and the fragment's LoginFlowListener is told. Every other
 * outcome shows a Signin Error dialog. On every path both buttons are re-enabled and the help line
 * is hidden, undoing what login() did before sending.
 */
package net.melberen.karaokeanywhere.robot;

import android.app.AlertDialog;

import com.loopj.android.http.JsonHttpResponseHandler;

import net.melberen.karaokeanywhere.robot.Services.ClientIdentity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

final class AuthenticateResponseHandler extends JsonHttpResponseHandler {

    final EmailLoginFragment fragment;

    AuthenticateResponseHandler(EmailLoginFragment emailLoginFragment)
    {
        this.fragment = emailLoginFragment;
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, String data, Throwable throwable) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        final String message = "There was an error signing in.";
        builder.setTitle("Signin Error")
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
            // optString with a null fallback gives null when metadata has no "token" key, so the
            // check below rejects replies that claim success without a token.
            String token = result.metadata != null ? result.metadata.optString("token", null) : null;
            // Sign-in has succeeded if and only if the response object contains a token
            if(result.success && token != null)
            {
                ClientIdentity.getInstance().setToken(token);
                this.fragment.listener.onLoginSucceeded();
            }
            else
            {
                // tell the user with server message, if any, or general message
                // informing of the error if no message info is given
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                String message = result.error != null ? result.error : "There was an error signing in.";
                builder.setTitle("Signin Error")
                        .setMessage(message)
                        .setPositiveButton("OK", null)
                        .show();
            }
        }
        catch(JSONException e)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
            String message = "There was an error signing in.";
            builder.setTitle("Signin Error")
                    .setMessage(message)
                    .setPositiveButton("OK", null)
                    .show();
        }
        finally
        {
            // This is in finally, so the controls come back after a success, a server-reported
            // failure and a parse error alike; onFailure repeats the same three steps for
            // transport errors.
            fragment.loginButton.setEnabled(true);
            fragment.forgotButton.setEnabled(true);
            fragment.showHelp(null);
        }
    }
}

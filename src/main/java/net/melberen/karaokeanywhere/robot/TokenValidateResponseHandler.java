/*
 * Second step of LoginFragment's token login. When the validate reply has success set to true, the
 * stored token is given to ApiClient for later requests and the account is fetched. Otherwise, or
 * on any request failure, the manual login controls come back.
 */
package net.melberen.karaokeanywhere.robot;

import com.loopj.android.http.JsonHttpResponseHandler;

import net.melberen.karaokeanywhere.robot.Services.ClientIdentity;

import org.apache.http.Header;
import org.json.JSONObject;

final class TokenValidateResponseHandler extends JsonHttpResponseHandler {

    final LoginFragment fragment;

    TokenValidateResponseHandler(LoginFragment loginFragment)
    {
        this.fragment = loginFragment;
    }

    @Override
    public final void onSuccess(JSONObject response) {
        // optBoolean gives false when the key is missing or is not a boolean, so such replies are
        // treated as an invalid token.
        if(response.optBoolean("success"))
        {
            // Token is valid: use it for further requests and fetch the account
            ApiClient.setAuthToken(ClientIdentity.getInstance().token);
            fragment.fetchAccount();
        }
        else
        {
            // Just display controls for the user to login manually
            fragment.showControls();
        }
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers,
            String responseString, Throwable throwable) {
        fragment.showControls();
    }
}

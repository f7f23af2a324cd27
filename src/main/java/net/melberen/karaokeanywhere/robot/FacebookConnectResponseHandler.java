/*
 * Handles the reply to LoginFragment.connectFacebook. On success it stores the token returned by
 * the backend in ClientIdentity and continues with loginWithToken, which validates the token
 * before the account is fetched. On failure the manual login controls come back.
 */
package net.melberen.karaokeanywhere.robot;

import com.loopj.android.http.JsonHttpResponseHandler;

import net.melberen.karaokeanywhere.robot.Services.ClientIdentity;

import org.apache.http.Header;
import org.json.JSONObject;

final class FacebookConnectResponseHandler extends JsonHttpResponseHandler {

    final LoginFragment fragment;

    FacebookConnectResponseHandler(LoginFragment loginFragment)
    {
        this.fragment = loginFragment;
    }

    @Override
    public final void onSuccess(JSONObject response) {
        // optString returns an empty string rather than null when the key is missing, so the
        // validation in loginWithToken decides whether the stored value is usable.
        ClientIdentity.getInstance().setToken(response.optString("token"));
        fragment.loginWithToken();
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers,
            String responseString, Throwable throwable) {
        // We cannot automatically do anything for the user, so let them try again
        // manually by showing controls rather than spinner
        fragment.showControls();
    }
}

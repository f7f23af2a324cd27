/*
 * Final step of the login chain started by LoginFragment.fetchAccount. A successful JSON reply is
 * turned into a UserProfile and stored as ApiClient's current user, then the app moves on to
 * MainActivity and the login activity is finished. If parsing throws JSONException, or the request
 * fails, the fragment's login controls come back so the user can retry by hand.
 */
package net.melberen.karaokeanywhere.robot;

import android.content.Intent;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONException;
import org.apache.http.Header;
import org.json.JSONObject;

final class AccountResponseHandler extends JsonHttpResponseHandler {

    final LoginFragment fragment;

    AccountResponseHandler(LoginFragment loginFragment)
    {
        this.fragment = loginFragment;
    }

    @Override
    public final void onSuccess(JSONObject response) {
        try {
            // Parse JSON into the account object and store it in the API client
            final UserProfile account = UserProfile.fromJson(response);
            // The toast below reads the email back through ApiClient.getCurrentUser, so this store
            // must happen first.
            ApiClient.setCurrentUser(account);

            Toast.makeText(fragment.getActivity(),
                    "Logged in: " + ApiClient.getCurrentUser().email, 3000).show();

            // Launch the main activity and finish the login activity
            final Intent mainActivity = new Intent(fragment.getActivity(), MainActivity.class);
            fragment.startActivity(mainActivity);
            // Finishing the hosting activity takes the login screen off the back stack, so Back in
            // MainActivity does not return to it.
            fragment.getActivity().finish();

        } catch (JSONException e) {
            // Something went wrong; Show the UI and let the user try again manually
            fragment.showControls();
        }
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, String data, Throwable error) {
        fragment.showControls();
    }
}

/*
 * First-launch screen offering Facebook, sign-up and email login, plus an automatic path. On
 * creation it runs LibraryMigrationTask when LegacyMigration detects earlier data; otherwise, if
 * ClientIdentity already holds a token, it calls loginWithToken. The automatic chain runs
 * loginWithToken, TokenValidateResponseHandler, fetchAccount and then AccountResponseHandler,
 * which opens MainActivity; Facebook login joins this chain through connectFacebook. showMessage
 * swaps the controls for a spinner while a request runs, and every failure handler calls
 * showControls to bring them back.
 */
package net.melberen.karaokeanywhere.robot;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.Session;
import com.loopj.android.http.RequestParams;

import net.melberen.karaokeanywhere.robot.Services.ClientIdentity;
import net.melberen.karaokeanywhere.robot.Services.LegacyMigration;

/**
 * Fragment that displays all options for what to do when the app is first launched, when no
 * authenticated user can be found.
 */
public final class LoginFragment extends Fragment {

    // Control references
    private LinearLayout controlLayout;
    private ProgressBar spinner;
    private TextView helpView;
    private Button facebookButton;
    private Button signupButton;
    private Button loginButton;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.fragment_login, container, false);

        // Get references to all controls
        this.facebookButton = (Button)layout.findViewById(R.id.btnFacebook);
        this.spinner = (ProgressBar)layout.findViewById(R.id.spinner);
        this.signupButton = (Button)layout.findViewById(R.id.btnSignup);
        this.loginButton = (Button)layout.findViewById(R.id.btnLogin);
        this.helpView = (TextView)layout.findViewById(R.id.helpView);
        this.controlLayout = (LinearLayout)layout.findViewById(R.id.controlLayout);

        // Hide help text and spinner initially
        this.helpView.setVisibility(View.INVISIBLE);
        // Starting with the spinner GONE and helpView INVISIBLE matches the state showControls
        // restores, so the controls stay visible unless a request starts below.
        this.spinner.setVisibility(View.GONE);

        // Add Click Listeners from their own classes
        this.facebookButton.setOnClickListener(new FacebookLoginClickListener(this));
        this.signupButton.setOnClickListener(new SignupClickListener(this));
        this.loginButton.setOnClickListener(new LoginClickListener(this));

        // Are we supposed to migrate data from earlier versions?
        boolean migrateData = (LegacyMigration.detectVersion() != null);

        // The two branches are exclusive: when a migration runs, no token login is started here.
        if(migrateData)
        {
            // Yes, migrate data first
            new LibraryMigrationTask(this).execute();
        }
        else
        {
            // No, we are not supposed to migrate anything, so if we already have a user token
            // issued by the server, just load the account metadata using that
            final ClientIdentity client = ClientIdentity.getInstance();
            // Without a stored token nothing is sent, and the user picks a login option from the
            // controls.
            if(client.token != null)
            {
                loginWithToken();
            }
        }

        return layout;
    }

    /**
     * Returns user interaction to the login controls
     */
    public final void showControls()
    {
        // INVISIBLE keeps the help view's space in the layout while hidden, whereas showMessage
        // removes the whole control block with GONE.
        this.controlLayout.setVisibility(View.VISIBLE);
        this.spinner.setVisibility(View.GONE);
        this.helpView.setVisibility(View.INVISIBLE);
    }

    /**
     * Displays message and spinner, disabling all interactions with the controls
     * @param message Message to display
     */
    public final void showMessage(String message)
    {
        this.spinner.setVisibility(View.VISIBLE);
        this.helpView.setVisibility(View.VISIBLE);
        this.helpView.setText(message);
        // Hiding the whole control layout is what blocks taps on every button until showControls
        // runs again.
        this.controlLayout.setVisibility(View.GONE);
    }

    // This method is called by the Facebook login flow when an opened Facebook session is available
    // to send the user's details to the backend, which creates the account
    public final void connectFacebook(Session session)
    {
        // Send the session's token to the backend through request parameters
        showMessage("Creating your account...");
        RequestParams params = new RequestParams("token", session.getAccessToken());
        ApiClient.getAsync("connect/facebook", params, new FacebookConnectResponseHandler(this));
    }

    /*
     Verify with the server that the stored token is still valid
     */
    public final void loginWithToken()
    {
        showMessage("Logging in, please wait...");

        // The token is read from ClientIdentity on each call, so a token just stored by
        // FacebookConnectResponseHandler is the one validated.
        String token = ClientIdentity.getInstance().token;

        // Validate that token against the server
        // Upon completion, login automatically or show controls for the user to login manually
        ApiClient.getAsync("users/validate",
                new RequestParams("token", token),
                new TokenValidateResponseHandler(this));
    }

    public final void fetchAccount()
    {
        // If we reach this, login is completed and the token is known to be valid.
        // Fetch user account information, handle result through callback
        ApiClient.getAsync("users/account", null, new AccountResponseHandler(this));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook login result arrives here because the open request was built with this
        // fragment; passing it on lets the active session finish opening and reach
        // FacebookLoginCallback.
        Session.getActiveSession().onActivityResult(this.getActivity(), requestCode, resultCode, data);
    }
}

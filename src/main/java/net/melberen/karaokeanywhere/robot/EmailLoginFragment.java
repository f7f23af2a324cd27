/*
 * Email and password sign-in screen. Before sending its request, login or requestPasswordReset
 * disables both buttons and shows a help line; AuthenticateResponseHandler or
 * ForgotPasswordResponseHandler re-enables them and hides the help when the reply arrives. The
 * hosting activity must implement LoginFlowListener, which is captured in onAttach and called on a
 * successful sign-in. Views are bound only in onCreateView, so these methods need the view to
 * exist.
 */
package net.melberen.karaokeanywhere.robot;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

public final class EmailLoginFragment extends Fragment {
    /**
     * Set in onAttach from the host activity; AuthenticateResponseHandler calls it once a token
     * has been stored.
     */
    LoginFlowListener listener;
    // Control references
    private EditText emailField;
    private EditText passwordField;
    private TextView helpText;
    /**
     * These are package-visible so the response handlers can re-enable them when a request
     * completes.
     */
    Button loginButton;
    Button forgotButton;

    public static EmailLoginFragment newInstance() {
        EmailLoginFragment fragment = new EmailLoginFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public EmailLoginFragment() {
    }

    /**
     * Shows or hides informative messaging in the UI.
     * @param helpMessage Message to display in the UI.
     */
    final void showHelp(String helpMessage)
    {
        // A null message is the signal the response handlers and onCreateView use to hide the help
        // line; GONE also frees its space in the layout.
        if(helpMessage != null)
        {
            this.helpText.setText(helpMessage);
            this.helpText.setVisibility(View.VISIBLE);
        }
        else
        {
            this.helpText.setVisibility(View.GONE);
        }
    }

    /**
     * Sends a request to the server, attempting to verify the credentials entered in the UI.
     * They go in a post's body, so the password stays out of the URL. The server responds with a
     * token.
     */
    public final void login()
    {
        showHelp("Checking credentials...");
        // Disabling both buttons keeps a second request from starting while this one is pending.
        this.loginButton.setEnabled(false);
        this.forgotButton.setEnabled(false);
        RequestParams params = new RequestParams("username", emailField.getText(),
                "password", passwordField.getText());
        ApiClient.sendRequest("users/authenticate", params, new AuthenticateResponseHandler(this), true);
    }

    /**
     * Sets off a request to the backend to kick off reset of the password. On success, the server
     * sends details to the registered email address involved.
     */
    public final void requestPasswordReset()
    {
        this.loginButton.setEnabled(false);
        this.forgotButton.setEnabled(false);
        showHelp("Preparing to send reset email...");
        // Only the email field is sent for a reset; the password field is not used.
        RequestParams params = new RequestParams("email", emailField.getText());
        ApiClient.getAsync("users/forgot", params, new ForgotPasswordResponseHandler(this));
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast also checks that the host implements LoginFlowListener; the rethrown
            // exception names the activity so the cause is clear.
            this.listener = (LoginFlowListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement LoginFlowListener");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_email_login, container, false);
        this.loginButton = (Button) rootView.findViewById(R.id.btnLogin);
        this.forgotButton = (Button) rootView.findViewById(R.id.btnForgot);
        this.emailField = (EditText) rootView.findViewById(R.id.email);
        this.passwordField = (EditText) rootView.findViewById(R.id.password);
        this.helpText = (TextView) rootView.findViewById(R.id.helpText);
        loginButton.setOnClickListener(new EmailLoginClickListener(this));
        forgotButton.setOnClickListener(new ForgotPasswordClickListener(this));
        // The help line starts hidden until a request is under way.
        showHelp(null);
        return rootView;
    }
}

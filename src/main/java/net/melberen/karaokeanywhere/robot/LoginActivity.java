/*
 * Starts with LoginFragment in the container; when a login or sign-up flow reports success, it
 * pops the back stack to return to that fragment.
 */
package net.melberen.karaokeanywhere.robot;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * The launcher. It hosts LoginFragment, which the e-mail sign-in and sign-up screens replace.
 */
public final class LoginActivity extends ActionBarActivity implements LoginFlowListener, SignupFlowListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_container);
		if (savedInstanceState == null) {
			// Added only on first creation; after re-creation the restored fragment is kept.
			getSupportFragmentManager().beginTransaction().add(R.id.container, new LoginFragment()).commit();
		}
	}

	/**
	 * The token is stored by now, so LoginFragment, back on screen, validates it and signs in.
	 */
	@Override
	public void onLoginSucceeded() {
		getSupportFragmentManager().popBackStack();
	}

	@Override
	public void onSignupSucceeded() {
		// Sign-up finishes the same way as sign-in.
		onLoginSucceeded();
	}
}

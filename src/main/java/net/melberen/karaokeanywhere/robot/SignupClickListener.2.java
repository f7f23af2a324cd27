package net.melberen.karaokeanywhere.robot;

import android.view.View;

/**
 * Forwards button taps to submitSignup.
 */
final class SignupClickListener implements View.OnClickListener {
	
	private final SignupFragment fragment;
	
	SignupClickListener(final SignupFragment parent) {
		fragment = parent;
	}
	
	@Override
	public final void onClick(final View view) {
		fragment.submitSignup();
	}
	
}

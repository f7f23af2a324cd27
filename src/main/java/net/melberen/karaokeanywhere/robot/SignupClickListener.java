/*
 * Serves two different buttons, depending on which constructor built it. Built with a
 * SignupFragment, a tap submits that fragment's form. Built with a LoginFragment, a tap replaces
 * R.id.container with a new SignupFragment and adds the change to the back stack. Exactly one of
 * the two fields is non-null.
 */
package net.melberen.karaokeanywhere.robot;

import android.support.v4.app.FragmentTransaction;
import android.view.View;

final class SignupClickListener implements View.OnClickListener {

    final LoginFragment fragment;

    /** SignupFragment's submit button forwards its taps to submitSignup. */
    private final SignupFragment signupFragment;

    SignupClickListener(LoginFragment loginFragment)
    {
        this.fragment = loginFragment;
        this.signupFragment = null;
    }

    SignupClickListener(final SignupFragment parent) {
        fragment = null;
        signupFragment = parent;
    }

    @Override
    public final void onClick(View clickTarget) {
        // This is checked first because fragment is null in this mode.
        if (signupFragment != null) {
            signupFragment.submitSignup();
            return;
        }
        // Open the sign-up screen
        final SignupFragment f = SignupFragment.newInstance();
        final FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
        transaction.replace(R.id.container, f);
        transaction.addToBackStack(null);
        transaction.commit();
    }
}

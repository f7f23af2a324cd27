/*
 * Opens the email login screen. A new EmailLoginFragment replaces whatever is in R.id.container,
 * and the change is added to the back stack so that Back returns to the login options.
 */
package net.melberen.karaokeanywhere.robot;

import android.support.v4.app.FragmentTransaction;
import android.view.View;

final class LoginClickListener implements View.OnClickListener {

    final LoginFragment fragment;

    LoginClickListener(LoginFragment loginFragment)
    {
        this.fragment = loginFragment;
    }

    @Override
    public final void onClick(View v) {
        final EmailLoginFragment f = EmailLoginFragment.newInstance();
        final FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
        transaction.replace(R.id.container, f);
        transaction.addToBackStack(null);
        transaction.commit();
    }

}

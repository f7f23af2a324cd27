package net.melberen.karaokeanywhere.robot;

import android.support.v4.app.FragmentTransaction;
import android.view.View;

final class SignupClickListener implements View.OnClickListener {

    final LoginFragment fragment;

    SignupClickListener(LoginFragment loginFragment)
    {
        this.fragment = loginFragment;
    }

    @Override
    public final void onClick(View clickTarget) {
        // Open the sign-up screen
        final SignupFragment f = SignupFragment.newInstance();
        final FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
        transaction.replace(R.id.container, f);
        transaction.addToBackStack(null);
        transaction.commit();
    }
}

/*
 * Click listener for the forgot-password button that passes the tap to
 * EmailLoginFragment.requestPasswordReset.
 */
package net.melberen.karaokeanywhere.robot;

import android.view.View;

final class ForgotPasswordClickListener implements View.OnClickListener {

    final EmailLoginFragment fragment;

    ForgotPasswordClickListener(EmailLoginFragment emailLoginFragment)
    {
        this.fragment = emailLoginFragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.requestPasswordReset();
    }
}

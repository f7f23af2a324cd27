/*
 * Click listener for the email login button that passes the tap to EmailLoginFragment.login, which
 * sends the credentials.
 */
package net.melberen.karaokeanywhere.robot;

import android.view.View;

final class EmailLoginClickListener implements View.OnClickListener {

    final EmailLoginFragment fragment;

    EmailLoginClickListener(EmailLoginFragment emailLoginFragment)
    {
        this.fragment = emailLoginFragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.login();
    }
}

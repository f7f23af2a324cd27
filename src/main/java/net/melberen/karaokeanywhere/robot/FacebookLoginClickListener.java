package net.melberen.karaokeanywhere.robot;

import android.view.View;

import java.util.Arrays;

final class FacebookLoginClickListener implements View.OnClickListener {

    final LoginFragment fragment;

    FacebookLoginClickListener(LoginFragment loginFragment)
    {
        this.fragment = loginFragment;
    }

    @Override
    public final void onClick(View v) {

        // Build a new Facebook session for this activity and make it the active one
        com.facebook.by builder = new com.facebook.by(fragment.getActivity());
        builder.a = com.facebook.b.ab.a(fragment.getActivity());
        com.facebook.bn.a(builder.a());

        // Request the needed permissions, with a callback for when the session state changes
        com.facebook.bz request = new com.facebook.bz(fragment);
        request.b(Arrays.asList("basic_info", "email"));
        request.b(new FacebookLoginCallback(this));

        // Open the active session with that request
        com.facebook.bn.g().a(request);
    }

}

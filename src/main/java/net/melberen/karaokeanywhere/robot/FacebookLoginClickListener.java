/*
 * Starts Facebook login on a tap. It builds a Session with the application id read from the app's
 * metadata, makes it the active session, and opens it for read with the basic_info and email
 * permissions. The open request is tied to LoginFragment, whose onActivityResult passes the login
 * result back to the active session. FacebookLoginCallback then continues once the session opens.
 */
package net.melberen.karaokeanywhere.robot;

import android.view.View;

import com.facebook.Session;
import com.facebook.internal.Utility;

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
        Session.Builder builder = new Session.Builder(fragment.getActivity());
        builder.setApplicationId(Utility.getMetadataApplicationId(fragment.getActivity()));
        // The session must become active before the open below, because that open and
        // LoginFragment.onActivityResult both reach it through Session.getActiveSession.
        Session.setActiveSession(builder.build());

        // Request the needed permissions, with a callback for when the session state changes
        Session.OpenRequest request = new Session.OpenRequest(fragment);
        request.setPermissions(Arrays.asList("basic_info", "email"));
        request.setCallback(new FacebookLoginCallback(this));

        // Open the active session with that request
        Session.getActiveSession().openForRead(request);
    }

}

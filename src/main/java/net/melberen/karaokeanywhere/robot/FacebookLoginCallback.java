/*
 * Facebook session status callback registered by FacebookLoginClickListener. It ignores every
 * state change until the session reports that it is opened, then passes the session to
 * LoginFragment through the listener's fragment field.
 */
package net.melberen.karaokeanywhere.robot;

import com.facebook.Session;
import com.facebook.SessionState;

final class FacebookLoginCallback implements Session.StatusCallback {

    final FacebookLoginClickListener parent;

    FacebookLoginCallback(FacebookLoginClickListener parent)
    {
        this.parent = parent;
    }

    @Override
    public final void call(Session session, SessionState state, Exception exception) {
        // Once the session is opened, create the account on the server
        if(session.isOpened())
        {
            parent.fragment.connectFacebook(session);
        }
    }
}

package net.melberen.karaokeanywhere.robot;

final class FacebookLoginCallback implements com.facebook.cb {

    final FacebookLoginClickListener parent;

    FacebookLoginCallback(FacebookLoginClickListener parent)
    {
        this.parent = parent;
    }

    @Override
    public final void a(com.facebook.bn session, com.facebook.cg state,
            Exception exception) {
        // Once the session is opened, create the account on the server
        if(session.a())
        {
            parent.fragment.connectFacebook(session);
        }
    }
}

// Stand-in for the Facebook SDK's session, which is not rebuilt here. Opening a session opens it
// as if the user agreed and reports it to the request's callback with an access token made for
// that session. Only the members the app calls, under the names it calls them.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.UUID;

public final class bn {

    private static bn active = null;

    private cg state = cg.CREATED;
    private String accessToken = null;

    bn() {
    }

    /** Makes the session the active one. */
    public static void a(bn session) {
        active = session;
    }

    /** The active session. */
    public static bn g() {
        return active;
    }

    /** Opens the session for reading with the request's permissions. */
    public void a(bz request) {
        accessToken = "fb-" + UUID.randomUUID();
        state = cg.OPENED;
        request.callback.a(this, state, null);
    }

    /** Whether the session is open. */
    public boolean a() {
        return state == cg.OPENED;
    }

    /** The session's access token. */
    public String d() {
        return accessToken;
    }

    /** The login activity's result; the stand-in starts no activity, so it handles none. */
    public boolean a(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}

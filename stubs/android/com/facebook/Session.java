// Stand-in for the Facebook SDK's session, which is not rebuilt here. Opening a session opens it
// as if the user agreed and reports it to the request's callback with an access token made for
// that session. Only the members the app calls.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.List;
import java.util.UUID;

public final class Session {

    private static Session active = null;

    private SessionState state = SessionState.CREATED;
    private String accessToken = null;

    Session() {
    }

    public static void setActiveSession(Session session) {
        active = session;
    }

    public static Session getActiveSession() {
        return active;
    }

    /** Opens the session for reading with the request's permissions. */
    public void openForRead(OpenRequest request) {
        accessToken = "fb-" + UUID.randomUUID();
        state = SessionState.OPENED;
        request.callback.call(this, state, null);
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** The login activity's result; the stand-in starts no activity, so it handles none. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class Builder {

        private String applicationId;

        public Builder(Context context) {
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        /**
         * The application id set on the builder is never passed to the session, unlike the SDK,
         * whose builder makes the session for that app.
         */
        public Session build() {
            return new Session();
        }
    }

    public static final class OpenRequest {

        List<String> permissions;
        StatusCallback callback;

        /**
         * The fragment is ignored; the SDK uses it to start the login activity.
         */
        public OpenRequest(Fragment fragment) {
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }
}

// Stand-in for the Facebook SDK's session open request (see bn).
package com.facebook;

import android.support.v4.app.Fragment;

import java.util.List;

public final class bz {

    List<String> permissions;
    cb callback;

    public bz(Fragment fragment) {
    }

    public bz b(List<String> permissions) {
        this.permissions = permissions;
        return this;
    }

    public bz b(cb callback) {
        this.callback = callback;
        return this;
    }
}

// Stand-in for the Facebook SDK's session builder (see bn).
package com.facebook;

import android.content.Context;

public final class by {

    /** Application id. */
    public String a;

    public by(Context context) {
    }

    public bn a() {
        return new bn();
    }
}

// Stand-in for the Facebook SDK's session status callback (see bn).
package com.facebook;

public interface cb {
    void a(bn session, cg state, Exception exception);
}

// Stand-in for the Facebook SDK's session states (see bn).
package com.facebook;

public enum cg {
    CREATED,
    OPENED,
    CLOSED
}

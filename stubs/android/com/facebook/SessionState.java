// Stand-in for the Facebook SDK's session states (see Session).
package com.facebook;

/**
 * These are three of the SDK's seven states.
 */
public enum SessionState {
    CREATED,
    OPENED,
    CLOSED
}

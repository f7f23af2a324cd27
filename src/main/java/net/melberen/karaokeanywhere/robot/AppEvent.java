/*
 * Minimal event object that carries nothing but the source it was raised by.
 */
package net.melberen.karaokeanywhere.robot;

import java.util.EventObject;

public final class AppEvent extends EventObject {

    public AppEvent(Object source) {
        super(source);
    }
}

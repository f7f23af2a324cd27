package net.melberen.karaokeanywhere.robot.Services;

import java.util.EventObject;

/**
 * An event describing that the library has been updated.
 *
 */
public final class LibraryEvent extends EventObject {

  /**
   * When LibraryManager creates the event, the source is that manager.
   */
  public LibraryEvent(Object source) {

    super(source);
  }
}

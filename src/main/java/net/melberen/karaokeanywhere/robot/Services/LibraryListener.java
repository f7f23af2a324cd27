/*
 * Callback LibraryManager calls, without arguments, at the end of every scanLibrary.
 */
package net.melberen.karaokeanywhere.robot.Services;

public interface LibraryListener {

  public void onChanged();
}

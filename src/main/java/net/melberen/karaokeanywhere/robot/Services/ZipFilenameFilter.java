/*
 * Accepts entries ending in .zip in any letter case, so scanLibrary picks up both a.zip and A.ZIP.
 */
package net.melberen.karaokeanywhere.robot.Services;

import java.io.File;
import java.io.FilenameFilter;

final class ZipFilenameFilter implements FilenameFilter {

  final LibraryManager owner;

  ZipFilenameFilter(LibraryManager owner) {

    this.owner = owner;
  }

  @Override
  public boolean accept(File path, String file) {

    return file.toLowerCase().endsWith(".zip");
  }
}

/*
 * Moves data left by an older install into the current library. The contents of an INSTALL file
 * become the client UUID. Each row of the old library database whose file still exists is moved
 * into the library folder and recorded in the new database. With dryRun true the same reads and
 * checks run, but no file is moved, deleted or written and nothing is saved. detectVersion reports
 * whether either legacy file is present.
 */
package net.melberen.karaokeanywhere.robot.Services;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Date;

import net.melberen.karaokeanywhere.robot.Application;
import net.melberen.karaokeanywhere.robot.legacy.LegacyLibraryHelper;
import net.melberen.karaokeanywhere.robot.model.Track;

public final class LegacyMigration {

  public static Boolean migrate(Boolean dryRun) {

    File installFile = new File(Application.getContext().getFilesDir(), "INSTALL");
    File legacyDb = Application.getContext().getDatabasePath("library");

    if (installFile.exists()) {

      try {

        RandomAccessFile f = new RandomAccessFile(installFile, "r");
        byte[] buffer = new byte[(int)f.length()];
        f.readFully(buffer);
        f.close();

        String uuid = new String(buffer);

        if (!dryRun) {
          ClientIdentity.getInstance();
          ClientIdentity.setUuid(uuid);
        }

      } catch (Exception ex) {

      } finally {

        // Runs even when reading failed, so the INSTALL file is removed either way and this step
        // is not repeated.
        if (!dryRun) {
          installFile.delete();
        }
      }
    }

    if (legacyDb.exists()) {

      SQLiteDatabase sdb = new LegacyLibraryHelper(Application.getContext()).getReadableDatabase();
      SQLiteDatabase ddb = new LibraryHelper(Application.getContext()).getWritableDatabase();

      // Column order used below: 1 path, 2 title, 3 artist, 4 track_id.
      Cursor c = sdb.query("tracks", new String[]{"id AS _id", "path", "title", "artist", "track_id"}, null, null, null, null, "artist, title");

      for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {

        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/KaraokeAnywhere/" + c.getString(1);

        String title = c.getString(2);
        String artist = c.getString(3);
        String trackId = c.getString(4);

        File f = new File(path);

        if (f.exists()) {

          // Calling getInstance here builds the manager if needed, which also creates the library
          // folder. For example, track_id 42 targets 42.zip there, and an existing 42.zip leaves
          // the old file where it is.
          File t = LibraryManager.getInstance().getFile(trackId + ".zip");

          if (!t.exists()) {

            if (!dryRun) {
              f.renameTo(t);
            }

            Track track = new Track(0, trackId, trackId + ".zip", artist, title, 0, new Date());

            if (!dryRun) {
              track.save(ddb);
            }
          }
        }
      }

      c.close();

      sdb.close();
      ddb.close();

      if (!dryRun) {
        legacyDb.delete();
      }

    }

    return true;
  }

  public static DatabaseVersion detectVersion() {

    File legacyDb = Application.getContext().getDatabasePath("library");
    File installFile = new File(Application.getContext().getFilesDir(), "INSTALL");

    return ((legacyDb.exists() || installFile.exists()) ? DatabaseVersion.VERSION_5 : null);
  }
}

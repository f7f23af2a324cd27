/*
 * Singleton that keeps the tracks table in step with the .zip files in the Karaoke-Anywhere folder
 * on external storage. scanLibrary first deletes active rows whose files are gone. It then inserts
 * a row for each .zip file that has no row yet, and finally calls every registered listener.
 */
package net.melberen.karaokeanywhere.robot.Services;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.melberen.karaokeanywhere.robot.Application;
import net.melberen.karaokeanywhere.robot.model.Track;

public final class LibraryManager {

  private static LibraryManager instance = null;

  /**
   * Copy-on-write, so a listener may add or remove listeners while notifyListeners iterates a
   * snapshot.
   */
  private CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();

  private SQLiteDatabase database = new LibraryHelper(Application.getContext()).getWritableDatabase();

  protected LibraryManager() {

    File path = new File(Environment.getExternalStorageDirectory(), "Karaoke-Anywhere/");

    if (!(path.exists()) || !(path.isDirectory())) {
      // mkdir creates only this last folder, not any missing parents.
      path.mkdir();
    }
  }

  public static File getFile(String filename) {

    File path = new File(Environment.getExternalStorageDirectory(), "Karaoke-Anywhere/");

    return new File(path, filename);
  }

  public static LibraryManager getInstance() {

    if (instance == null) {
      instance = new LibraryManager();
    }

    return instance;
  }

  public void addListener(LibraryListener listener) {

    this.listeners.add(listener);
  }

  public void removeListener(LibraryListener listener) {

    this.listeners.remove(listener);
  }

  private void notifyListeners() {

    LibraryEvent event = new LibraryEvent(this);

    Iterator it = this.listeners.iterator();

    while (it.hasNext()) {
      ((LibraryListener)it.next()).onChanged();
    }
  }

  public void scanLibrary() {

    File path = new File(Environment.getExternalStorageDirectory(), "Karaoke-Anywhere/");

    List tracks = Track.loadActive(this.database);

    Iterator it = tracks.iterator();

    while (it.hasNext()) {

      Track track = (Track)it.next();

      File f = new File(path, track.path);

      if (!f.exists()) {

        this.database.delete("tracks", "_id = " + track.id, null);

        // Only marks the in-memory object, which is discarded along with the list.
        track.id = 0;
      }
    }

    // Null when the folder can't be read, as while external storage is unmounted.
    File[] files = path.listFiles(new ZipFilenameFilter(this));

    for (File file : files != null ? files : new File[0]) {

      // Matches rows in any active state, so an inactive row keeps its file from being imported
      // again. For example, with a row for 42.zip, only new.zip gets an Imported row titled
      // new.zip.
      Track t = Track.findByPath(this.database, file.getName());

      if (t == null) {

        t = new Track(0, null, file.getName(), "Imported", file.getName(), 0, new Date());

        t.save(this.database);
      }
    }

    this.notifyListeners();
  }
}

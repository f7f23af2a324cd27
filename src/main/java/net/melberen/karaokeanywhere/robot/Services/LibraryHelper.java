/*
 * Creates and upgrades library.db, whose tracks table holds one row per library file.
 */
package net.melberen.karaokeanywhere.robot.Services;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper class for the database.
 *
 */
public final class LibraryHelper extends SQLiteOpenHelper {

  public LibraryHelper(Context context) {

    // Version 2; a file still at version 1 passes through onUpgrade on first open.
    super(context, "library.db", null, 2);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {

    String query
  		= "CREATE TABLE IF NOT EXISTS tracks " +
  		  "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
  		  "track_id, path, artist, title, plays, added, active)";

    db.execSQL(query);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    if ((oldVersion == 1) && (newVersion == 2)) {
      db.execSQL("ALTER TABLE tracks ADD COLUMN active");
      // Marks every existing row active so Track.loadActive, which filters on active = 1, keeps
      // returning them.
      db.execSQL("UPDATE tracks SET active = 1");
    }
  }
}

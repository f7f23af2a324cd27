/*
 * Opens the older install's library database at version 1 so LegacyMigration can read its tracks
 * table.
 */
package net.melberen.karaokeanywhere.robot.legacy;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper class for the legacy database.
 *
 */
public final class LegacyLibraryHelper extends SQLiteOpenHelper {

  public LegacyLibraryHelper(Context context) {

    // LegacyMigration opens this only after checking that the file exists, so onCreate normally
    // has no work. The empty onUpgrade leaves a version-1 file as it is.
    super(context, "library", null, 1);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {

    // Of these columns the migration reads id, path, title, artist and track_id; the defaults fill
    // in absent values.
    String query
      = "CREATE TABLE tracks (" +
        "\tid INTEGER PRIMARY KEY NOT NULL," +
        "\tpath VARCHAR(255) NOT NULL DEFAULT ''," +
        "\tartist VARCHAR(255) NOT NULL DEFAULT 'Unknown Artist'," +
        "\ttitle VARCHAR(255) NOT NULL DEFAULT 'Unknown Title'," +
        "\tcomment VARCHAR(255) NOT NULL DEFAULT ''," +
        "\tplays INTEGER NOT NULL DEFAULT 0," +
        "\tadded TIMESTAMP NOT NULL," +
        "\tsource VARCHAR(255) NOT NULL DEFAULT 'unknown'," +
        "\ttrack_id VARCHAR(255) NOT NULL DEFAULT ''" +
        ");";

    db.execSQL(query);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Do nothing.
  }
}

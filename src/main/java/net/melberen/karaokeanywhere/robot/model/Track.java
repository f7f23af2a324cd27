/*
 * Row object for the tracks table in library.db, with save for inserting or updating and two
 * queries that build Track objects from cursor rows. added is stored as epoch milliseconds and
 * read back as a Timestamp. active is always true on construction, so every saved track is written
 * as active.
 */
package net.melberen.karaokeanywhere.robot.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class Track {

  public long id;
  public String trackId;
  public String path;
  public String artist;
  public String title;
  public int plays;
  public Date added;
  public Boolean active;

  public Track(
      int id, String trackId, String path, String artist, String title, int plays, Date added) {

    this.id = id;
    this.trackId = trackId;
    this.path = path;
    this.artist = artist;
    this.title = title;
    this.plays = plays;
    this.added = added;
    // active is not a constructor argument, so loaded tracks also start as true whatever their row
    // holds.
    this.active = true;
  }

  public void save(SQLiteDatabase database) {

    ContentValues values = new ContentValues();

    values.put("track_id", this.trackId);
    values.put("path", this.path);
    values.put("artist", this.artist);
    values.put("title", this.title);
    values.put("plays", this.plays);
    // Milliseconds since the epoch; a null date is stored as NULL and read back as null.
    values.put("added", ((this.added != null) ? this.added.getTime() : null));
    // A Boolean is bound as 1 or 0, matching the active = 1 filter in loadActive.
    values.put("active", this.active);

    // A stored row is updated, a new one is inserted and takes the generated id.
    if (this.id > 0) {
      database.update("tracks", values, "_id = " + this.id, null);
    } else {
      // insert returns -1 on failure, which leaves id below 1, so a later save tries another
      // insert.
      this.id = database.insert("tracks", null, values);
    }
  }

  public static List loadActive(SQLiteDatabase database) {

    List tracks = new ArrayList();
    Cursor c = database.query("tracks",
        new String[]{"_id", "track_id", "path", "artist", "title", "plays", "added"},
        "active = 1", null, null, null, null, null);

    if (c != null) {

      c.moveToFirst();

      while (!c.isAfterLast()) {
        tracks.add(new Track(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
          c.getInt(5), ((c.isNull(6)) ? null : new Timestamp(c.getLong(6)))));

        c.moveToNext();
      }

      c.close();
    }

    return tracks;
  }

  public static Track findByPath(SQLiteDatabase database, String path) {

    Cursor c = database.query("tracks",
      new String[]{"_id", "track_id", "path", "artist", "title", "plays", "added"},
      "path = ?", new String[]{path}, null, null, null, "1");

    Track track = null;

    if ((c != null) && (c.getCount() != 0)) {

      c.moveToFirst();

      track = new Track(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
        c.getInt(5), ((c.isNull(6)) ? null : new Timestamp(c.getLong(6))));
    }

    if (c != null) {
      c.close();
    }

    return track;
  }
}

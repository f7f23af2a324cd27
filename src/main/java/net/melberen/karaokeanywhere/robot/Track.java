package net.melberen.karaokeanywhere.robot;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representation of a single music track 
 *
 */
public final class Track {
	
	/**
	 * Artist of the track
	 */
	String artist;
	
	/**
	 * Title of the track
	 */
	String title;
	
	/**
	 * API ID of the track
	 */
	String id;
	
	/**
	 * Whether or not this track can be played
	 */
	Boolean playable;
	
	/**
	 * Whether or not this track is owned by the current user
	 */
	Boolean owned;
	
	/**
	 * Source type of the track
	 */
	String type;
	
	/**
	 * Preview URL; may be null
	 */
	String previewUrl;
	
	String label;
	
	/**
	 * Get a track reference from JSON data
	 * 
	 * @param o The JSON object to parse
	 */
	public static Track parse(JSONObject o) throws JSONException {
		// A null object yields a null track rather than throwing, so callers can pass
		// optJSONObject results directly.
		Track track = null;
		if (o != null) {
			track = new Track();
			track.artist = o.getString("artist");
			track.title = o.getString("title");
			track.id = o.getString("id");
			// playable and owned default to false when absent; previewUrl defaults to null.
			track.playable = o.optBoolean("playable");
			track.owned = o.optBoolean("owned");
			track.type = o.getString("type");
			track.previewUrl = o.optString("preview_url", null);
		}
		return track;
	}
}

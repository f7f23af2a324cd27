package net.melberen.karaokeanywhere.robot;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Short-form representation of a user (singer)
 *
 */
public class Singer {
	/**
	 * User-supplied username for the object
	 */
	String username;
	/**
	 * Text biography for the object
	 */
	String bio;
	/**
	 * URL for the avatar image
	 */
	String avatar;
	/**
	 * URL for the default cover image
	 */
	String defaultCover;
	
	/**
	 * API ID for this resource
	 */
	int id;
	
	/**
	 * Number of users who follow this singer
	 */
	int followers;
	
	/**
	 * Number of users this singer follows
	 */
	int following;
	
	/**
	 * Whether the current user follows this object
	 */
	Boolean followed;
	
	/**
	 * Number of recordings the singer has shared
	 */
	int recordCount;
	
	/**
	 * Get a singer reference from JSON data
	 */
	public static Singer parse(JSONObject root) throws JSONException {
		// Accepts either a bare singer object or one wrapped under a "singer" key.
		if (root.has("singer")) {
			root = root.getJSONObject("singer");
		}
		
		// root must be non-null, and every field is required: a missing key throws JSONException
		// rather than leaving a default.
		Singer s = new Singer();
		s.username = root.getString("username");
		s.bio = root.getString("bio");
		s.avatar = root.getString("avatar");
		s.defaultCover = root.getString("default_cover");
		
		s.id = root.getInt("id");
		s.followers = root.getInt("followers");
		s.following = root.getInt("following");
		s.followed = root.getBoolean("followed");
		s.recordCount = root.getInt("record_count");
		
		return s;
	}
}

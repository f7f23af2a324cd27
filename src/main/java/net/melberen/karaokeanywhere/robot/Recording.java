package net.melberen.karaokeanywhere.robot;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A representation of a recording; these are always attached to a particular singer.
 *
 */

public final class Recording {
	/** Details for the person who recorded this */
	Singer singer;
	/** Track information for this recording */
	Track track;
	/** URL for a playable version of this recording (e.g. web page) */
	String playLink;
	/** Account ID for this item */
	int accountId;
	/** Database ID for this particular item */
	int id;
	/** Number of likes on this recording */
	int likes;
	/** Number of comments for this recording */
	int comments;
	/** Number of plays of this particular recording */
	int views;
	/** Whether or not the current user likes this recording */
	Boolean liked;
	
	/** Title of this recording */
	String title;
	/** Relative posting (or recording) time, e.g. "2 days ago" */
	String relTime;
	
	/**
	 * Get a performance reference from JSON data
	 */
	public static Recording parse(JSONObject o) throws JSONException {
		Recording p = new Recording();
		// singer is required and throws if absent, while a missing track yields null through
		// Track.parse.
		p.singer = Singer.parse(o.getJSONObject("singer"));
		p.track = Track.parse(o.optJSONObject("track"));
		
		// Every numeric and flag field below is required; only title and rel_time fall back to an
		// empty string.
		p.playLink = o.getString("play_link");
		p.accountId = o.getInt("account_id");
		p.id = o.getInt("id");
		p.comments = o.getInt("comments");
		p.likes = o.getInt("likes");
		p.views = o.getInt("views");
		p.liked = o.getBoolean("liked");
		p.title = o.optString("title", "");
		p.relTime = o.optString("rel_time", "");
		return p;
	}
}

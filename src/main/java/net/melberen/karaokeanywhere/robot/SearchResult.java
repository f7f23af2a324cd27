package net.melberen.karaokeanywhere.robot;

/**
 * Search result for a single track 
 *
 */

public final class SearchResult {
	/**
	 * Title of this track
	 */
	String title;
	
	/**
	 * Artist responsible for this track
	 */
	String subtitle;
	
	/**
	 * Reference to the track object
	 */
	Track track;

	/**
	 * Locker download address and the file name to save it under
	 */
	String downloadUrl;
	String fileName;
}

package net.melberen.karaokeanywhere.robot;

/**
 * Representation of an item of user-supplied text 
 *
 */
public final class Comment {
	/** 
	 * Text body of the object
	 */
	String text;
	
	/**
	 * Information about the users who submitted this comment
	 */
	Singer user;
	
	/**
	 * Information about the singer who released this track
	 */
	Singer singer;
	
	/**
	 * Track information for this track
	 */
	Track track;
}

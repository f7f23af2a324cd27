package net.melberen.karaokeanywhere.robot;

/**
 * Wrapper for a string-int combo
 *
 */

public final class NamedCount {
	/**
	 * Primary representation for first item
	 */
	String name;
	/**
	 * Secondary representation for first item
	 */
	int count;
}

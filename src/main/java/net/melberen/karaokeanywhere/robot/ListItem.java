/*
 * Pairs a row type with its model object and an optional icon name; readers cast data according to
 * type, as onItemClick does.
 */
package net.melberen.karaokeanywhere.robot;

/**
 * One row of the browse list: what it is, its model object and, for generic entries, the name of
 * its icon.
 */
public final class ListItem {

	MediaType type;

	/** NamedCount, Track, Recording or GenericEntry, following type; null for loading and empty rows. */
	Object data;

	String artwork;

	ListItem(MediaType type, Object data, String artwork) {
		this.type = type;
		this.data = data;
		this.artwork = artwork;
	}
}

/*
 * Kinds of media item, including placeholder entries for loading and empty states.
 */
package net.melberen.karaokeanywhere.robot;

public enum MediaType {

    ARTIST,
    TRACK,
    LOCAL_TRACK,
    GENERIC,
    FEED_ITEM,
    LOADING,
    EMPTY;
}

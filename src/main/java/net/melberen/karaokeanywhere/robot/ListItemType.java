/*
 * Kinds of row a list can show, including placeholder rows for the loading and empty states.
 */
package net.melberen.karaokeanywhere.robot;

public enum ListItemType {

    ITEM_WITH_IMAGE_TITLES_AND_FAVORITE,
    ITEM_FEED,
    ITEM_LOADING,
    ITEM_EMPTY;
}

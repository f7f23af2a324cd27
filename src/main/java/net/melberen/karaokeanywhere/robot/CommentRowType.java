/*
 * Row kinds of a comment list, including its loading and empty rows.
 */
package net.melberen.karaokeanywhere.robot;

public enum CommentRowType {

    ITEM_LEFT_COMMENT,
    ITEM_RIGHT_COMMENT,
    ITEM_LOADING,
    ITEM_EMPTY;
}

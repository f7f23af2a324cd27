/*
 * Holds only a reference to its fragment and carries no data of its own.
 */
package net.melberen.karaokeanywhere.robot;

/**
 * The row CommentsFragment shows when a recording has no comments.
 */
final class EmptyCommentsRow {
	final CommentsFragment fragment;

	EmptyCommentsRow(CommentsFragment fragment) {
		this.fragment = fragment;
	}
}

package net.melberen.karaokeanywhere.robot;

/**
 * The row CommentsFragment shows when a recording has no comments.
 */
final class TrackRef {
	final CommentsFragment fragment;

	TrackRef(CommentsFragment fragment) {
		this.fragment = fragment;
	}
}

package net.melberen.karaokeanywhere.robot;

/**
 * The loading row CommentsFragment shows until its comments arrive.
 */
final class TrackWrapper {
	final CommentsFragment fragment;

	TrackWrapper(CommentsFragment fragment) {
		this.fragment = fragment;
	}
}

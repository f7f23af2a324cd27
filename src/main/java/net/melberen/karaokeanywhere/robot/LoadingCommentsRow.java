package net.melberen.karaokeanywhere.robot;

/**
 * The loading row CommentsFragment shows until its comments arrive.
 */
final class LoadingCommentsRow {
	final CommentsFragment fragment;

	LoadingCommentsRow(CommentsFragment fragment) {
		this.fragment = fragment;
	}
}

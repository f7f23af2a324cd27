/*
 * Opens the comment screen for one recording in the feed. A click builds an intent for
 * CommentActivity from the profile fragment's activity, passes the recording's id as the "srcId"
 * extra, and starts it through that fragment.
 */
package net.melberen.karaokeanywhere.robot;

import android.content.Intent;
import android.view.View;

/** Comment button handler. */
final class CommentsClickListener implements View.OnClickListener {
    final FeedAdapter adapter;
    final Recording item;

    CommentsClickListener(final FeedAdapter adapter, final Recording item) {
        super();
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        final Intent intent = new Intent(adapter.profileFragment.getActivity(), CommentActivity.class);
        intent.putExtra("srcId", item.id);
        adapter.profileFragment.startActivity(intent);
    }
}

/*
 * Sends a like or unlike request for one recording. Because the toggle flips before onClick runs,
 * its checked state is the requested one. LikeResponseHandler then updates the recording or flips
 * the toggle back.
 */
package net.melberen.karaokeanywhere.robot;

import android.view.View;
import android.widget.ToggleButton;

/** Like click handler. */
final class LikeClickListener implements View.OnClickListener {
    final FeedAdapter adapter;
    final Recording item;

    LikeClickListener(final FeedAdapter adapter, final Recording item) {
        super();
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(final View view) {
        final ToggleButton button = (ToggleButton) view;
        Boolean liked = button.isChecked();
        ApiClient.getAsync("records/" + item.id + "/" + (liked ? "like" : "unlike"), null, new LikeResponseHandler(this, liked, button));
    }
}

/*
 * Completes a like toggle. On success it updates the recording's liked flag and count, so the next
 * bind builds matching labels. On failure it reverses the toggle, which undoes the user's change.
 * The labels set by FeedAdapter already show both counts, so nothing is redrawn here.
 */
package net.melberen.karaokeanywhere.robot;

import android.widget.ToggleButton;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

final class LikeResponseHandler extends JsonHttpResponseHandler {
    final Boolean liked;
    final ToggleButton button;
    final LikeClickListener clickListener;

    LikeResponseHandler(final LikeClickListener clickListener, final Boolean liked, final ToggleButton button) {
        super();
        this.clickListener = clickListener;
        this.liked = liked;
        this.button = button;
    }

    @Override
    public final void onSuccess(final JSONObject response) {
        clickListener.item.liked = liked;
        clickListener.item.likes += (liked ? 1 : -1);
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, String data, Throwable error) {
        button.setChecked(!liked);
    }
}

/*
 * Applies a recording like result: success updates the shared Recording's liked flag and count,
 * and failure flips the toggle back to its earlier state.
 */
package net.melberen.karaokeanywhere.robot;

import android.widget.ToggleButton;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

final class LikeFeedResponseHandler extends JsonHttpResponseHandler {

	final LikeFeedClickListener parent;
	final Boolean liked;
	final ToggleButton button;

	LikeFeedResponseHandler(LikeFeedClickListener parent, Boolean liked, ToggleButton button) {
		this.parent = parent;
		this.liked = liked;
		this.button = button;
	}

	@Override
	public final void onSuccess(JSONObject response) {
		parent.feedItem.liked = liked;
		// Example: 4 likes plus a like gives 5, and an unlike gives 3.
		parent.feedItem.likes += (liked ? 1 : -1);
	}

	@Override
	public final void onFailure(int statusCode, Header[] headers, String data, Throwable error) {
		button.setChecked(!liked);
	}
}

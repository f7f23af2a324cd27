/*
 * Applies a track like result to the current user's favorites, which the adapter reads to check
 * each track toggle. A failed request restores the toggle's previous state.
 */
package net.melberen.karaokeanywhere.robot;

import android.widget.ToggleButton;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

final class LikeTrackResponseHandler extends JsonHttpResponseHandler {

	final LikeTrackClickListener parent;
	final Boolean liked;
	final ToggleButton button;

	LikeTrackResponseHandler(LikeTrackClickListener parent, Boolean liked, ToggleButton button) {
		this.parent = parent;
		this.liked = liked;
		this.button = button;
	}

	@Override
	public final void onSuccess(JSONObject response) {
		if (liked) {
			UserProfile user = ApiClient.getCurrentUser();
			String trackId = this.parent.track.id;
			// The contains check keeps a repeated like from adding the id twice.
			if (!user.favorites.contains(trackId)) {
				user.favorites.add(trackId);
			}
		} else {
			UserProfile user = ApiClient.getCurrentUser();
			String trackId = this.parent.track.id;
			user.favorites.remove(trackId);
		}
	}

	@Override
	public final void onFailure(int statusCode, Header[] headers, String data, Throwable error) {
		this.button.setChecked(!this.liked);
	}
}

/*
 * Completes a follow toggle. On success it stores the new state on the fragment's profile, moves
 * the follower count by one (+1 for follow, -1 for unfollow) and shows the new count. On failure
 * it sets the toggle back to the opposite of the requested state, so the button again matches the
 * server.
 */
package net.melberen.karaokeanywhere.robot;

import android.widget.ToggleButton;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

final class FollowResponseHandler extends JsonHttpResponseHandler {
    final Boolean followed;
    final ToggleButton button;
    final FollowClickListener clickListener;

    FollowResponseHandler(final FollowClickListener clickListener, final Boolean followed, final ToggleButton button) {
        super();
        this.clickListener = clickListener;
        this.followed = followed;
        this.button = button;
    }

    @Override
    public final void onSuccess(final JSONObject response) {
        clickListener.profileFragment.profile.followed = followed;
        clickListener.profileFragment.profile.followers += (followed ? 1 : -1);
        clickListener.profileFragment.followersText.setText(String.valueOf(clickListener.profileFragment.profile.followers));
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, String data, Throwable error) {
        button.setChecked(!followed);
    }
}

/*
 * Fills the profile header from the server reply. It parses a Singer, writes its name, counts,
 * follow state and bio to the fragment's views, and loads the avatar with Picasso. It then keeps
 * the Singer as the fragment's profile for the follow button. A parse error or a failed request
 * leaves the loading placeholders in place.
 */
package net.melberen.karaokeanywhere.robot;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.picasso.Picasso;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

final class ProfileResponseHandler extends JsonHttpResponseHandler {
    final ProfileFragment profileFragment;

    ProfileResponseHandler(final ProfileFragment profileFragment) {
        this.profileFragment = profileFragment;
    }

    @Override
    public final void onFailure(final int statusCode, final Header[] headers,
                          final String responseBody, final Throwable e) {
    }

    @Override
    public final void onSuccess(final JSONObject response) {
        try {
            final Singer singer = Singer.parse(response);
            profileFragment.usernameText.setText(singer.username);
            profileFragment.followersText.setText(String.valueOf(singer.followers));
            profileFragment.followingText.setText(String.valueOf(singer.following));
            // setChecked only changes the toggle's state; the follow listener reacts to clicks, so
            // no request is sent here.
            profileFragment.followButton.setChecked(singer.followed);
            profileFragment.tracksText.setText(String.valueOf(singer.recordCount));
            profileFragment.bioText.setText(String.valueOf(singer.bio));
            Picasso.with(profileFragment.getActivity()).load(singer.avatar).into(profileFragment.avatarImage);
            // Assigned only after parsing and filling the views succeed, so after a parse error
            // profile keeps its previous value.
            profileFragment.profile = singer;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Loads a user's recordings into the profile list. On success it reads the "feed_items" array,
 * parses each entry with Recording.parse and appends it to the fragment's adapter, which redraws
 * after every append. A failed request does nothing and leaves the list as it was.
 */
package net.melberen.karaokeanywhere.robot;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class FeedResponseHandler extends JsonHttpResponseHandler {
    final ProfileFragment profileFragment;

    FeedResponseHandler(final ProfileFragment profileFragment) {
        this.profileFragment = profileFragment;
    }

    @Override
    public final void onFailure(final int statusCode, final Header[] headers,
                          final String responseBody, final Throwable e) {
    }

    @Override
    public final void onSuccess(final JSONObject response) {
        try {
            // A missing array or a malformed entry throws JSONException and is only logged;
            // entries added before the bad one stay in the list.
            final JSONArray feedItems = response.getJSONArray("feed_items");
            for (int i = 0; i < feedItems.length(); i++) {
                final Recording item = Recording.parse(feedItems.getJSONObject(i));
                profileFragment.feedAdapter.addItem(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

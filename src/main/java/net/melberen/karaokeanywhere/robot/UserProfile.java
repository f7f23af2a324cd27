/*
 * Builds the signed-in user's own profile from a JSON object: the Singer fields it reads, plus
 * email, download count, flags, ad percentage, subscription tier and favourite ids. Required keys
 * throw JSONException when absent, and optional ones fall back to defaults.
 */
package net.melberen.karaokeanywhere.robot;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** User's own profile. */
public final class UserProfile extends Singer {
    String subscriptionTier;
    String email;
    public int flags;
    public int adPercent;
    int downloads;
    List favorites;

    public UserProfile() {}

    public static UserProfile fromJson(final JSONObject obj) throws JSONException {
        UserProfile profile = new UserProfile();
        profile.username = obj.getString("username");
        profile.bio = obj.getString("bio");
        // An explicit JSON null becomes a Java null here and for default_cover, instead of being
        // read as a string.
        profile.avatar = obj.isNull("avatar") ? null : obj.getString("avatar");
        profile.id = obj.getInt("id");
        profile.email = obj.getString("email");
        profile.defaultCover = !obj.isNull("default_cover") ? obj.getString("default_cover") : null;
        // Defaults when absent: downloads 0, flags 0, adPercent 75.
        profile.downloads = obj.optInt("downloads");
        profile.flags = obj.optInt("flags", 0);
        profile.adPercent = obj.optInt("afp", 75);
        JSONObject o = obj.optJSONObject("subscription");
        // The tier is "free" both when the subscription object is missing and when it has no tier.
        if (o != null) {
            profile.subscriptionTier = o.optString("tier", "free");
        } else {
            profile.subscriptionTier = "free";
        }
        final JSONArray favoritesArray = obj.optJSONArray("favorites");
        // favorites is always a non-null list, empty when the key is absent; each entry is read
        // with getString, so a bad entry aborts the whole parse.
        profile.favorites = new ArrayList<>();
        if (favoritesArray != null) {
            for (int i = 0; i < favoritesArray.length(); i++) {
                profile.favorites.add(favoritesArray.getString(i));
            }
        }
        return profile;
    }
}

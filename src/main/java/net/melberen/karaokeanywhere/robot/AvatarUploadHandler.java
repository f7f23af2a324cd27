/*
 * Handles the server's reply to the set_avatar upload started from EditProfileFragment.onClick.
 */
package net.melberen.karaokeanywhere.robot;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

final class AvatarUploadHandler extends JsonHttpResponseHandler {

	private final EditProfileFragment fragment;
	
	AvatarUploadHandler(final EditProfileFragment parent) {
		fragment = parent;
	}
	
	@Override
	public final void onFailure(final int status, final Header[] headers, final String
			response, final Throwable error) {
	}

	@Override
	public final void onSuccess(final JSONObject json) {
		// Clearing avatarBitmap makes later saves skip the avatar upload until a new photo is
		// taken; after a failure the bitmap stays set, so the next save sends it again.
		fragment.avatarBitmap = null;
	}

}

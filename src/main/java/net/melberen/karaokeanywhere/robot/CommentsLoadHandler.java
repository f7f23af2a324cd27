package net.melberen.karaokeanywhere.robot;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

final class CommentsLoadHandler extends JsonHttpResponseHandler {
	final CommentsFragment fragment;
	
	CommentsLoadHandler(CommentsFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onFailure(int code, Header[] headers, String data, Throwable error) {
	}

	@Override
	public final void onSuccess(JSONObject response) {
		// Empty the comments section before populating
		fragment.adapter.clear();
		
		try {
			// Display each response in the user view
			fragment.parseComments(response);
		} catch (JSONException e) {
			// Eat all exceptions from here
		}
	}
}

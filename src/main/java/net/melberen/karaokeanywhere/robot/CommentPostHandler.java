/*
 * Handles the reply to a comment post: on success or failure it re-enables the send button and
 * text box that the send listener disabled, and on success it also clears the text and reloads the
 * fragment's comments.
 */
package net.melberen.karaokeanywhere.robot;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

final class CommentPostHandler extends JsonHttpResponseHandler {
	final CommentSendListener listener;
	
	CommentPostHandler(CommentSendListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void onFailure(int code, Header[] headers, String data, Throwable error) {
		listener.button.setEnabled(true);
		listener.commentText.setEnabled(true);
	}
	
	@Override
	public final void onSuccess(JSONObject response) {
		listener.button.setEnabled(true);
		listener.commentText.setEnabled(true);
		listener.commentText.setText("");
		
		listener.fragment.loadComments(listener.fragment.sourceId);
	}
}

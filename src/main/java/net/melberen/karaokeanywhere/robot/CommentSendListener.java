/*
 * Sends the typed comment for the fragment's recording when the reply button is clicked.
 */
package net.melberen.karaokeanywhere.robot;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;

final class CommentSendListener implements View.OnClickListener {
	final CommentsFragment fragment;
	final Button button;
	final EditText commentText;
	
	CommentSendListener(CommentsFragment fragment, Button button, EditText commentText) {
		this.fragment = fragment;
		this.button = button;
		this.commentText = commentText;
	}
	
	@Override
	public final void onClick(View v) {
		// Both controls stay disabled until the post handler re-enables them, which blocks
		// duplicate posts while a request is in flight.
		button.setEnabled(false);
		commentText.setEnabled(false);
		// The handler is given this listener so it can reach the controls afterwards.
		ApiClient.getAsync("records/" + fragment.sourceId + "/comments/add", 
				new RequestParams("comment", commentText.getText()), 
				new CommentPostHandler(this));
		
	}
}

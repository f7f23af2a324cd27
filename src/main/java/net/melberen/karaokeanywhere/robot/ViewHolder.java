package net.melberen.karaokeanywhere.robot;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Used to quickly access inflated UI elements
 *
 */
final class ViewHolder {
	final CommentAdapter adapter;
	
	ViewHolder(CommentAdapter adapter) {
		this.adapter = adapter;
	}
	
    /**
     * Filled once when CommentAdapter inflates a comment row, then kept as that row's tag.
     */
    TextView username;
    TextView commentText;
    ImageView avatar;
}

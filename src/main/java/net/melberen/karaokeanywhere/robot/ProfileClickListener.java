/*
 * Opens the profile screen of a comment's author when their avatar is clicked, passing the user's
 * ID as the srcId extra.
 */
package net.melberen.karaokeanywhere.robot;

import android.content.Intent;
import android.view.View;

final class ProfileClickListener implements View.OnClickListener {
	final CommentAdapter adapter;
	final Comment item;
	
	ProfileClickListener(CommentAdapter adapter, Comment item) {
		this.adapter = adapter;
		this.item = item;
	}
	
	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(adapter.fragment.getActivity(), ViewProfileActivity.class);
		intent.putExtra("srcId", item.user.id);
		adapter.fragment.startActivity(intent);
	}
}

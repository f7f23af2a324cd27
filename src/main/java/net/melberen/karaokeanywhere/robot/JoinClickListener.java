/*
 * Opens StoreActivity from the join button with storeContext "join"; EditProfileFragment shows
 * that button only for the free tier.
 */
package net.melberen.karaokeanywhere.robot;

import android.content.Intent;
import android.view.View;

final class JoinClickListener implements View.OnClickListener {
	
	private final EditProfileFragment fragment;
	
	JoinClickListener(final EditProfileFragment parent) {
		fragment = parent;
	}
	
	@Override
	public final void onClick(final View v) {
		final Intent intent = new Intent(fragment.getActivity(), StoreActivity.class);
		intent.putExtra("storeContext", "join");

		fragment.startActivity(intent);
	}
	
}

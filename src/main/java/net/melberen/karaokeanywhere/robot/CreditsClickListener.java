/*
 * Opens StoreActivity from the credits button with the storeContext extra set to "credits";
 * JoinClickListener does the same with "join".
 */
package net.melberen.karaokeanywhere.robot;

import android.content.Intent;
import android.view.View;

final class CreditsClickListener implements View.OnClickListener {
	
	private final EditProfileFragment fragment;
	
	CreditsClickListener(final EditProfileFragment parent) {
		fragment = parent;
	}
	
	@Override
	public final void onClick(final View v) {
		final Intent intent = new Intent(fragment.getActivity(), StoreActivity.class);
		intent.putExtra("storeContext", "credits");

		fragment.startActivity(intent);
	}
	
}

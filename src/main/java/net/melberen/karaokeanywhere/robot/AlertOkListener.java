/*
 * Click listener for the OK button of the profile-update message dialog; its click adds nothing
 * beyond the dialog's own dismissal.
 */
package net.melberen.karaokeanywhere.robot;

import android.content.DialogInterface;

final class AlertOkListener implements DialogInterface.OnClickListener {

	@SuppressWarnings("unused")
	private final UpdateProfileHandler handler;
	
	AlertOkListener(final UpdateProfileHandler parent) {
		handler = parent;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
	}

}

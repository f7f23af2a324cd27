/*
 * Sends the purchase request for the track once Yes is pressed in the confirmation dialog, leaving
 * the outcome to PurchaseResponseHandler.
 */
package net.melberen.karaokeanywhere.robot;

import android.content.DialogInterface;

final class PurchaseConfirmListener implements DialogInterface.OnClickListener {

	final PurchaseClickListener parent;

	PurchaseConfirmListener(PurchaseClickListener parent) {
		this.parent = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ApiClient.getAsync("tracks/" + parent.track.id + "/purchase", null, new PurchaseResponseHandler(this));
	}
}

/*
 * Handles the buy button for a track. With no download tokens left it opens the store in the
 * download context; otherwise it asks for confirmation before a token is spent.
 */
package net.melberen.karaokeanywhere.robot;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

final class PurchaseClickListener implements View.OnClickListener {

	final TrackListAdapter adapter;
	final Track track;
	final ListItem item;

	PurchaseClickListener(TrackListAdapter adapter, Track track, ListItem item) {
		this.adapter = adapter;
		this.track = track;
		this.item = item;
	}

	@Override
	public final void onClick(View v) {
		// Zero and negative balances both count as none, so the store opens instead of the dialog.
		if (ApiClient.getCurrentUser().downloads <= 0) {
			Intent intent = new Intent(adapter.fragment.getActivity(), StoreActivity.class);
			intent.putExtra("trackId", track.id);
			intent.putExtra("storeContext", "download");
			adapter.fragment.startActivity(intent);
		} else {
			new AlertDialog.Builder(adapter.fragment.getActivity()).setTitle("Purchase Song")
					.setMessage("Are you sure you wish to spend one download token to purchase '" + track.title + "'?")
					.setPositiveButton("Yes", new PurchaseConfirmListener(this)).setNegativeButton("No", null).show();
		}
	}
}

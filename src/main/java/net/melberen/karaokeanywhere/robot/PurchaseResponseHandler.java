/*
 * Handles a track purchase reply. On a successful result it marks the track owned, calls
 * ApiClient.createAccount and redraws the item's row. A failed request, an unsuccessful result or
 * an unreadable response each show an error dialog.
 */
package net.melberen.karaokeanywhere.robot;

import android.app.AlertDialog;

import com.loopj.android.http.JsonHttpResponseHandler;

import net.melberen.karaokeanywhere.robot.Services.UiHelper;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

final class PurchaseResponseHandler extends JsonHttpResponseHandler {

	final PurchaseConfirmListener parent;

	PurchaseResponseHandler(PurchaseConfirmListener parent) {
		this.parent = parent;
	}

	@Override
	public final void onFailure(int statusCode, Header[] headers, String errStr, Throwable error) {
		new AlertDialog.Builder(this.parent.parent.adapter.fragment.getActivity()).setTitle("Error purchasing song")
				.setMessage("There was an error purchasing this song").setPositiveButton("OK", null).show();
	}

	@Override
	public final void onSuccess(JSONObject response) {
		try {
			OperationResult result = OperationResult.parse(response);
			if (result.success) {
				// Setting owned before the redraw makes the row offer play and download in place
				// of buy, since the adapter chooses those buttons from this flag.
				parent.parent.track.owned = true;
				ApiClient.createAccount(null, null);
				UiHelper.refreshItemView(this.parent.parent.adapter.fragment.listView, parent.parent.item);
			} else {
				// The dialog falls back to a generic message when the server sends no error text.
				new AlertDialog.Builder(this.parent.parent.adapter.fragment.getActivity())
						.setTitle("Error purchasing song")
						.setMessage(result.error != null ? result.error : "There was an error purchasing this song")
						.setPositiveButton("OK", null).show();
			}
		} catch (JSONException jsonExc) {
			new AlertDialog.Builder(this.parent.parent.adapter.fragment.getActivity())
					.setTitle("Error purchasing song").setMessage("There was an error purchasing this song")
					.setPositiveButton("OK", null).show();
		}
	}
}

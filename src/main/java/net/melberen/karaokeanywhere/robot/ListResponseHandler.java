/*
 * Passes the reply's "items" array to ListBrowserFragment.showItems. Any failure, including a
 * reply that is missing fields or has mistyped fields, ends with a lone empty row.
 */
package net.melberen.karaokeanywhere.robot;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills a browse list from its source's reply. A failed request shows the empty row.
 */
final class ListResponseHandler extends JsonHttpResponseHandler {
	final ListBrowserFragment fragment;

	ListResponseHandler(ListBrowserFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onFailure(int statusCode, Header[] headers, String data, Throwable error) {
		fragment.adapter.clear();
		fragment.adapter.addItem(new ListItem(MediaType.EMPTY, null, null));
	}

	@Override
	public final void onSuccess(JSONObject response) {
		try {
			fragment.showItems(response.getJSONArray("items"));
		} catch (JSONException e) {
			// A parse error reuses the failure path with status 0 and no headers, so malformed
			// data looks like an empty list.
			onFailure(0, null, (String) null, e);
		}
	}
}

/*
 * Turns a tap on a recording's like toggle into an asynchronous like or unlike request, passing
 * the toggle and its new state to LikeFeedResponseHandler.
 */
package net.melberen.karaokeanywhere.robot;

import android.view.View;
import android.widget.ToggleButton;

final class LikeFeedClickListener implements View.OnClickListener {

	final TrackListAdapter adapter;
	final Recording feedItem;

	LikeFeedClickListener(TrackListAdapter adapter, Recording feedItem) {
		this.adapter = adapter;
		this.feedItem = feedItem;
	}

	@Override
	public final void onClick(View v) {
		ToggleButton btn = (ToggleButton) v;
		// The toggle has already flipped when onClick runs, so true here means a like request.
		final Boolean checked = btn.isChecked();
		String url = "records/" + feedItem.id + "/" + (checked ? "like" : "unlike");

		ApiClient.getAsync(url, null, new LikeFeedResponseHandler(this, checked, btn));
	}
}

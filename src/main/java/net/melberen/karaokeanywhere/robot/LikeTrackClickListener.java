/*
 * Turns a tap on a track's favorite toggle into an asynchronous like or unlike request, using the
 * toggle's already-flipped state and passing it to LikeTrackResponseHandler.
 */
package net.melberen.karaokeanywhere.robot;

import android.view.View;
import android.widget.ToggleButton;

final class LikeTrackClickListener implements View.OnClickListener {

	final TrackListAdapter adapter;
	final Track track;

	LikeTrackClickListener(TrackListAdapter adapter, Track track) {
		this.adapter = adapter;
		this.track = track;
	}

	@Override
	public final void onClick(View v) {
		ToggleButton btn = (ToggleButton) v;
		final Boolean checked = btn.isChecked();
		String url = "tracks/" + track.id + "/" + (checked ? "like" : "unlike");

		ApiClient.getAsync(url, null, new LikeTrackResponseHandler(this, checked, btn));
	}
}

/*
 * Opens StoreActivity in the streaming context for a track, passing its id. The adapter wires this
 * to the join button shown on stream tracks that are not playable.
 */
package net.melberen.karaokeanywhere.robot;

import android.content.Intent;
import android.view.View;

final class StoreStreamingClickListener implements View.OnClickListener {

	final TrackListAdapter adapter;
	final Track track;

	StoreStreamingClickListener(TrackListAdapter adapter, Track track) {
		this.adapter = adapter;
		this.track = track;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(adapter.fragment.getActivity(), StoreActivity.class);
		intent.putExtra("trackId", track.id);
		intent.putExtra("storeContext", "streaming");
		adapter.fragment.startActivity(intent);
	}
}

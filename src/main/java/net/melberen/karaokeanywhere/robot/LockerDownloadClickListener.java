/*
 * Requests download details for a track's locker archive, named by track id, and passes them to
 * LockerDownloadResponseHandler.
 */
package net.melberen.karaokeanywhere.robot;

import android.view.View;

final class LockerDownloadClickListener implements View.OnClickListener {

	final TrackListAdapter adapter;
	final Track track;

	LockerDownloadClickListener(TrackListAdapter adapter, Track track) {
		this.adapter = adapter;
		this.track = track;
	}

	@Override
	public final void onClick(View v) {
		String url = "locker/" + track.id + ".zip";
		ApiClient.getAsync(url, null, new LockerDownloadResponseHandler(this));
	}
}

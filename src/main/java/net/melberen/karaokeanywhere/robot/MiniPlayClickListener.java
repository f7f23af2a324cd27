/*
 * Loads a track's preview URL, title and artist into MiniPlayerService's static track slot. It
 * then starts the service with the PLAY action so that preview plays.
 */
package net.melberen.karaokeanywhere.robot;

import android.content.Intent;
import android.view.View;

import net.melberen.karaokeanywhere.robot.service.MiniPlayerService;

final class MiniPlayClickListener implements View.OnClickListener {

	final TrackListAdapter adapter;
	final Track track;

	MiniPlayClickListener(TrackListAdapter adapter, Track track) {
		this.adapter = adapter;
		this.track = track;
	}

	@Override
	public final void onClick(View v) {
		MiniPlayerService.setTrack(track.previewUrl, track.title, track.artist, null);
		this.adapter.fragment.getActivity().startService(
				new Intent("net.melberen.karaokeanywhere.robot.miniplayer.PLAY"));
	}
}

/*
 * Opens KaraokePlayerActivity for a track and uses intent extras to say whether to play a local
 * file or an owned locker track.
 */
package net.melberen.karaokeanywhere.robot;

import android.content.Intent;
import android.view.View;

import net.melberen.karaokeanywhere.robot.player.KaraokePlayerActivity;

final class OpenPlayerClickListener implements View.OnClickListener {

	final TrackListAdapter adapter;
	final Track track;
	final ListItem item;

	OpenPlayerClickListener(TrackListAdapter adapter, Track track, ListItem item) {
		this.adapter = adapter;
		this.track = track;
		this.item = item;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(adapter.fragment.getActivity(), KaraokePlayerActivity.class);
		intent.putExtra("trackId", track.id);

		// Local items win: they send the label as the file path and never set isLocker. Other
		// tracks that are not owned send only the track id.
		if (item.type == MediaType.LOCAL_TRACK) {
			intent.putExtra("isLocal", true);
			intent.putExtra("path", track.label);
		} else if (track.owned) {
			intent.putExtra("isLocker", true);
		}

		adapter.fragment.startActivity(intent);
	}
}

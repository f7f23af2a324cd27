/*
 * Starts playback of a feed recording by asking the server for a play link. The play button is
 * swapped for the progress bar until PlayFeedResponseHandler restores them.
 */
package net.melberen.karaokeanywhere.robot;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;

final class PlayFeedClickListener implements View.OnClickListener {

	final TrackListAdapter adapter;
	final ImageButton playButton;
	final ProgressBar progressBar;
	final Recording feedItem;
	final Button resingButton;

	PlayFeedClickListener(TrackListAdapter adapter, ImageButton playButton, ProgressBar progressBar, Recording feedItem,
			Button resingButton) {

		this.adapter = adapter;
		this.playButton = playButton;
		this.progressBar = progressBar;
		this.feedItem = feedItem;
		this.resingButton = resingButton;
	}

	@Override
	public final void onClick(View v) {
		// Hiding the button also keeps repeat taps from sending a second play request while one is
		// pending.
		playButton.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		ApiClient.getAsync("records/" + feedItem.id + "/play", null, new PlayFeedResponseHandler(this));
	}
}

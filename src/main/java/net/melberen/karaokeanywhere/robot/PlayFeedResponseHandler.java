package net.melberen.karaokeanywhere.robot;

import android.content.Intent;
import android.view.View;

import com.loopj.android.http.JsonHttpResponseHandler;

import net.melberen.karaokeanywhere.robot.service.MiniPlayerService;

import org.json.JSONException;
import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Starts the mini player with the link from a play reply and updates the view count.
 */
final class PlayFeedResponseHandler extends JsonHttpResponseHandler {

	final PlayFeedClickListener parent;

	PlayFeedResponseHandler(PlayFeedClickListener parent) {
		this.parent = parent;
	}

	@Override
	public final void onSuccess(JSONObject response) {
		// The button is restored before parsing, so a bad reply never leaves the spinner showing.
		parent.playButton.setVisibility(View.VISIBLE);
		parent.progressBar.setVisibility(View.GONE);

		try {
			OperationResult result = OperationResult.parse(response);
			if (result.success) {
				// The title is taken from the linked track when there is one, and otherwise from
				// the recording itself.
				MiniPlayerService.setTrack(result.metadata.optString("link"),
						this.parent.feedItem.track != null ? this.parent.feedItem.track.title
								: this.parent.feedItem.title, this.parent.feedItem.singer.username,
						this.parent.feedItem.singer.avatar);
				this.parent.adapter.fragment.getActivity().startService(
						new Intent("net.melberen.karaokeanywhere.robot.miniplayer.PLAY").setPackage(this.parent.adapter.fragment.getActivity().getPackageName()));

				// If the reply has no views field, the current count is kept.
				this.parent.feedItem.views = result.metadata.optInt("views", this.parent.feedItem.views);
				this.parent.resingButton.setText(String.valueOf(this.parent.feedItem.views));
			}
		} catch (JSONException e) {
		}
	}

	@Override
	public final void onFailure(int statusCode, Header[] headers, String data, Throwable error) {
		// Restores the play button and hides the spinner.
		parent.playButton.setVisibility(View.VISIBLE);
		parent.progressBar.setVisibility(View.GONE);
	}
}

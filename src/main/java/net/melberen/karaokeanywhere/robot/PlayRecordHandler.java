package net.melberen.karaokeanywhere.robot;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.loopj.android.http.JsonHttpResponseHandler;

import net.melberen.karaokeanywhere.robot.service.MiniPlayerService;

import org.json.JSONException;
import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Restores a feed row after a play request and, on success, hands the link to the mini player and
 * refreshes the view count.
 */
final class PlayRecordHandler extends JsonHttpResponseHandler {
    final FeedItemClickListener clickListener;
    final ImageView playButton;
    final ProgressBar progressBar;
    final Recording item;
    final Button resingButton;

    PlayRecordHandler(final FeedItemClickListener clickListener, final ImageView playButton, final ProgressBar progressBar,
                        final Recording item, final Button resingButton) {
        this.clickListener = clickListener;
        this.playButton = playButton;
        this.progressBar = progressBar;
        this.item = item;
        this.resingButton = resingButton;
    }

    @Override
    public final void onSuccess(final JSONObject response) {
        // The row is restored before parsing, so it recovers even when the result is unsuccessful
        // or malformed.
        playButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        try {
            OperationResult result = OperationResult.parse(response);
            if (result.success) {
                // The track title is preferred; recordings without a track fall back to their own
                // title.
                MiniPlayerService.setTrack(result.metadata.optString("link"),
                        item.track != null ? item.track.title : item.title,
                        item.singer.username,
                        item.singer.avatar);
                clickListener.profileFragment.getActivity().startService(new Intent("net.melberen.karaokeanywhere.robot.miniplayer.PLAY").setPackage(clickListener.profileFragment.getActivity().getPackageName()));
                // The view count keeps its current value if the response has no "views".
                item.views = result.metadata.optInt("views", item.views);
                resingButton.setText(String.valueOf(item.views));
            }
        } catch (JSONException ignored) {}
    }

    /**
     * Restores the row the same way as the start of onSuccess.
     */
    @Override
    public final void onFailure(int statusCode, Header[] headers, String data, Throwable error) {
        playButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }
}

/*
 * Starts playback when a feed row is tapped. It looks up the row's recording in the fragment's
 * adapter, swaps the row's play icon for a spinner, and requests records/<id>/play. The request
 * carries a PlayRecordHandler that holds the row's views, so it can restore them and update the
 * play count.
 */
package net.melberen.karaokeanywhere.robot;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
* Feed item play button handler: starts playback of a tapped recording by asking the server for a
* play link.
*/
final class FeedItemClickListener implements AdapterView.OnItemClickListener {
    final ProfileFragment profileFragment;

    FeedItemClickListener(final ProfileFragment profileFragment) {
        this.profileFragment = profileFragment;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final Recording item = (Recording) profileFragment.feedAdapter.getItem(position);
        final ImageView playButton = (ImageView)view.findViewById(R.id.btnPlay);
        final ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        final Button resingButton = (Button)view.findViewById(R.id.btnResing);
        // The icon stays hidden and the spinner stays visible until PlayRecordHandler reverses
        // both, on success or on failure.
        playButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.getAsync("records/" + item.id + "/play", null, new PlayRecordHandler(this, playButton, progressBar, item, resingButton));
    }
}

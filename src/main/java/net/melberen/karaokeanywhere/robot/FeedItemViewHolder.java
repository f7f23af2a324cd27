/*
 * Plain holder for the child views of one feed list row, along with the TrackListAdapter that
 * created it. It has no behaviour, and each view field stays null until it is assigned from
 * outside.
 */
package net.melberen.karaokeanywhere.robot;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

final class FeedItemViewHolder {

    final TrackListAdapter owner;

    FeedItemViewHolder(TrackListAdapter owningAdapter)
    {
        owner = owningAdapter;
    }

    // View fields are filled in based on the layout
    TextView singerView;
    TextView timeView;
    TextView trackInfoView;
    ProgressBar progressBar;
    ImageView avatarView;
    ImageView albumView;
    ToggleButton favoriteToggle;
    ImageButton playButton;
    Button commentsButton;
    Button resingButton;
}

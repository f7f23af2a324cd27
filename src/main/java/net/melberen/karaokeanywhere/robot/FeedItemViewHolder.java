package net.melberen.karaokeanywhere.robot;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

final class FeedItemViewHolder {

    final TrackListAdapter owner;

    FeedItemViewHolder(TrackListAdapter owningAdapter)
    {
        owner = owningAdapter;
    }

    // View fields are filled in based on the layout
    TextView titleView;
    TextView subtitleView;
    ToggleButton favoriteToggle;
    Button removeButton;
    Button playButton;
    Button addButton;
    Button commentButton;
    Button profileButton;
    Button queueButton;
    Button shareButton;
    ImageView artworkView;
    LinearLayout buttonBar;
}

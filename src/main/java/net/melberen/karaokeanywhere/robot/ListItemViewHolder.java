package net.melberen.karaokeanywhere.robot;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

final class ListItemViewHolder {

    final TrackListAdapter owner;

    ListItemViewHolder(TrackListAdapter owningAdapter)
    {
        owner = owningAdapter;
    }

    // View fields are filled in based on the layout
    TextView titleView;
    TextView subtitleView;
    TextView detailView;
    ProgressBar loadingBar;
    ImageView artworkView;
    ImageView iconView;
    ToggleButton favoriteToggle;
    ImageButton menuButton;
    Button actionButton;
    Button secondaryButton;
}

/*
 * Caches one track row's views so a reused row needs no fresh lookups, and keeps the adapter that
 * created the holder.
 */
package net.melberen.karaokeanywhere.robot;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

final class TrackItemViewHolder {

    final TrackListAdapter owner;

    TrackItemViewHolder(TrackListAdapter owningAdapter)
    {
        owner = owningAdapter;
    }

    // View fields are filled in based on the layout
    TextView titleView;
    TextView subtitleView;
    ToggleButton favoriteToggle;
    Button previewButton;
    Button playButton;
    Button listenButton;
    Button downloadButton;
    Button buyButton;
    Button storeButton;
    Button playlistButton;
    ImageView artworkView;
    LinearLayout buttonBar;
}

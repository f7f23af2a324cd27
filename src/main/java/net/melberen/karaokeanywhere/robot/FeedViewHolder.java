/*
 * Caches a feed row's child views so FeedAdapter.getView can refill a recycled row without
 * searching its layout again; one holder is stored in each row's tag.
 */
package net.melberen.karaokeanywhere.robot;

import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

final class FeedViewHolder {
    TextView artistText;
    TextView titleText;
    Button commentsButton;
    ToggleButton favoriteButton;
    Button resingButton;
    ProgressBar progressBar;
    final FeedAdapter adapter;

    FeedViewHolder(final FeedAdapter adapter) {
        super();
        this.adapter = adapter;
    }
}

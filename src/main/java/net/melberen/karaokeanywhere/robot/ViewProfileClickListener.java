/*
 * Opens ViewProfileActivity for the singer of one recording, passing the singer's id as the
 * "srcId" extra; OpenCommentClickListener uses the same key for a recording id. The recording's
 * singer must be non-null when the tap happens.
 */
package net.melberen.karaokeanywhere.robot;

import android.content.Intent;
import android.view.View;

final class ViewProfileClickListener implements View.OnClickListener {

    final Recording item;         // recording associated with that menu
    final TrackListAdapter parent;

    ViewProfileClickListener(TrackListAdapter parent, Recording item)
    {
        this.parent = parent;
        this.item = item;
    }

    @Override
    public final void onClick(View clickTarget) {
        // Start the user profile for the user who owns the given feed item
        final Intent i = new Intent(
                this.parent.fragment.getActivity(),
                ViewProfileActivity.class);

        i.putExtra("srcId", item.singer.id);
        parent.fragment.startActivity(i);
    }
}

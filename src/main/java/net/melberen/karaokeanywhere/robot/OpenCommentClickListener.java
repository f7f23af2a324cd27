/*
 * Opens CommentActivity for one recording when its comments button is tapped, passing the
 * recording's id as the "srcId" extra. The activity is started through TrackListAdapter's
 * fragment, so that fragment must be attached when the tap happens.
 */
package net.melberen.karaokeanywhere.robot;

import android.content.Intent;
import android.view.View;

final class OpenCommentClickListener implements View.OnClickListener {

    final Recording item;         // recording associated with that accessory button
    final TrackListAdapter parent;

    OpenCommentClickListener(TrackListAdapter parent, Recording item)
    {
        this.parent = parent;
        this.item = item;
    }

    @Override
    public final void onClick(View clickTarget) {
        // Start comment activity for the given social item
        final Intent i = new Intent(parent.fragment.getActivity(), CommentActivity.class);
        i.putExtra("srcId", this.item.id);
        parent.fragment.startActivity(i);
    }
}

/*
 * Finishes the activity when the stop button is clicked; the fragment's onDestroy then stops the
 * service. Clicks before the service is bound do nothing.
 */
package net.melberen.karaokeanywhere.robot.player;

import android.view.View;

final class StopListener implements View.OnClickListener {

    final PlayerFragment fragment;

    StopListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if(fragment.playerService != null) {
            fragment.getActivity().finish();
        }
    }
}

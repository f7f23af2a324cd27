/*
 * Closes the fragment's hosting activity when the playback error dialog's button is pressed, which
 * ends the player screen.
 */
package net.melberen.karaokeanywhere.robot.player;

import android.content.DialogInterface;

final class ErrorDialogListener implements DialogInterface.OnClickListener {

    final PlayerFragment fragment;

    ErrorDialogListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.getActivity().finish();
    }
}

/*
 * Finishes the player activity when the offline warning's button is pressed, so no player fragment
 * is added for that track.
 */
package net.melberen.karaokeanywhere.robot.player;

import android.content.DialogInterface;

final class FinishDialogListener implements DialogInterface.OnClickListener {

    final KaraokePlayerActivity activity;

    FinishDialogListener(KaraokePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}

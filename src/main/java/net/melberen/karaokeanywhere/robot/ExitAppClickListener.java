/*
 * Dialog button listener that finishes MainActivity whichever button was pressed, because the
 * button index is ignored.
 */
package net.melberen.karaokeanywhere.robot;

import android.content.DialogInterface;

final class ExitAppClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ExitAppClickListener(MainActivity mainActivity)
    {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}

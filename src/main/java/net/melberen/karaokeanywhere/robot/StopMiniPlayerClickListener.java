package net.melberen.karaokeanywhere.robot;

import android.content.Intent;
import android.view.View;

final class StopMiniPlayerClickListener implements View.OnClickListener {

    final MiniPlayerFragment fragment;

    StopMiniPlayerClickListener(MiniPlayerFragment parent)
    {
        this.fragment = parent;
    }

    @Override
    public final void onClick(View clickTarget) {
        // Ask the mini player service to stop playback
        final Intent i = new Intent("net.melberen.karaokeanywhere.robot.miniplayer.STOP").setPackage(this.fragment.getActivity().getPackageName());
        this.fragment.getActivity().startService(i);
    }

}

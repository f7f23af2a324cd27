/*
 * Toggles playback from the play/pause button: it pauses when the service is playing and plays
 * otherwise. Clicks before the service is bound, while playerService is still null, do nothing.
 */
package net.melberen.karaokeanywhere.robot.player;

import android.view.View;

final class PlayPauseListener implements View.OnClickListener {

    final PlayerFragment fragment;

    PlayPauseListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if (fragment.playerService != null) {
            if (fragment.playerService.isPlaying()) {
                fragment.playerService.pausePlayback();
            } else {
                fragment.playerService.play();
            }
        }
    }
}

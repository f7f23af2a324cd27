/*
 * Wires the bound player service to the fragment and its CD+G view. Playback is started only when
 * the service has not started yet, so rebinding after a pause or rotation resumes the running
 * session instead of restarting it. On disconnect the view loses the service and draws nothing.
 */
package net.melberen.karaokeanywhere.robot.player;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import net.melberen.karaokeanywhere.robot.service.PlayerBinder;

final class PlayerServiceConnection implements ServiceConnection
{
    final PlayerFragment fragment;

    PlayerServiceConnection(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        PlayerBinder binder = (PlayerBinder) service;
        fragment.playerService = binder.getService();
        fragment.playerService.setListener(fragment);
        fragment.surfaceView.setPlayerService(fragment.playerService);
        if(!fragment.playerService.isStarted()) {
            fragment.playerService.startPlayback(fragment.trackId, fragment.sourceType);
        }
        // The fragment's controls start hidden, so a session already playing must reveal them and
        // mark the button as playing here.
        if(fragment.playerService.isPlaying()) {
            fragment.showControls();
            fragment.playPauseButton.setSelected(true);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        fragment.surfaceView.setPlayerService(null);
    }
}

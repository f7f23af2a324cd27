package net.melberen.karaokeanywhere.robot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Broadcast receiver for the fragmented mini player
 *
 */
final class MiniPlayerReceiver
		extends BroadcastReceiver {

	/** Reference to the containing activity */
	final MiniPlayerActivity activity;
	
	/**
	 * Constructor
	 */
	MiniPlayerReceiver(MiniPlayerActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Only the three actions registered in MiniPlayerActivity.onResume arrive here, and only while
	 * the activity is resumed.
	 */
	@Override
	public final void onReceive(Context context, Intent intent) {
		// Can't continue without a fragment
		if (activity.miniPlayer == null) {
			return;
		}
		
		// LOADING and START both show the player. refreshMiniPlayer picks the spinner or stop
		// button from MiniPlayerService.isPlaying(), not from the action.
		if (intent.getAction().equals("net.melberen.karaokeanywhere.robot.miniplayer.status.LOADING")) {
			// Show the mini-player
			activity.miniPlayer.getView().setVisibility(View.VISIBLE);
			
			// Show the progress spinner
			activity.refreshMiniPlayer();
		} else if (intent.getAction().equals("net.melberen.karaokeanywhere.robot.miniplayer.status.START")) {
			// Show the mini-player
			activity.miniPlayer.getView().setVisibility(View.VISIBLE);
			
			// Show the stop button
			activity.refreshMiniPlayer();
		} else if (intent.getAction().equals("net.melberen.karaokeanywhere.robot.miniplayer.status.STOP")) {
			// Hide the mini-player
			activity.miniPlayer.getView().setVisibility(View.GONE);
		}
	}
	
}

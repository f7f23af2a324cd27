/*
 * Plays a single preview track from a URL. It is driven by PLAY and STOP intent actions and
 * reports state through LOADING, START and STOP broadcasts. setTrack stores the track in static
 * fields before the PLAY intent is sent. PLAY resets or creates the MediaPlayer and prepares it
 * asynchronously, and onPrepared starts the audio. The playing and loading flags are static too,
 * so other code can query state through isActive and isPlaying without binding.
 */
package net.melberen.karaokeanywhere.robot.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.IBinder;

import java.io.IOException;

public class MiniPlayerService extends Service
    implements
			OnBufferingUpdateListener, OnCompletionListener,
			OnPreparedListener, OnErrorListener {
    
    /**
     * Static so setTrack works without a service instance; PLAY reads url at the moment it is
     * handled.
     */
    private static String url;
    private static String title;
    private static String artist;
    private static String avatar;
    
    public static String getTitle() {
		return title;
	}

	public static void setTrack(String url, String title, String artist, String avatar) {
		MiniPlayerService.url = url;
		MiniPlayerService.title = title;
		MiniPlayerService.artist = artist;
		MiniPlayerService.avatar = avatar;
	}

	public static String getArtist() {
		return artist;
	}

	private static Boolean playing = false;
    private static Boolean loading = false;

    /** actual internal player */
    private MediaPlayer mediaPlayer = null;
    
	/**
	 * True from PLAY until onPrepared starts audio (loading) and while audio plays; completion,
	 * error and STOP clear both.
	 */
	public static Boolean isActive() {
		return playing || loading;
	}
	
	public static Boolean isPlaying() {
		return playing;
	}
	
	/* MediaPlayer callbacks */
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; state is exposed through the static accessors instead.
		return null;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		playing = false;
	    loading = false;
	    
	    Intent intent = new Intent("net.melberen.karaokeanywhere.robot.miniplayer.status.STOP");
	    sendBroadcast(intent);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		playing = false;
	    loading = false;
	    // Returning false lets MediaPlayer call onCompletion next, so an error also ends in the
	    // STOP broadcast.
	    return false;
	}
	
	@Override
	public void onPrepared(MediaPlayer player) {
	    // Called when media is ready for playback
		this.mediaPlayer.start();
		loading = false;
		playing = true;
	    
	    Intent intent = new Intent("net.melberen.karaokeanywhere.robot.miniplayer.status.START");
	    sendBroadcast(intent);
   }
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {    
	    // A restart after the system stopped the service brings no intent.
	    if (intent == null) {
	    	return Service.START_STICKY;
	    }
	    if (intent.getAction().equals("net.melberen.karaokeanywhere.robot.miniplayer.PLAY")) {
	    	// A player kept from an earlier PLAY is reset to idle so it can take a new data
	    	// source.
	    	if (null != this.mediaPlayer) {
                this.mediaPlayer.reset();
           } else {
        	    this.mediaPlayer = new MediaPlayer();
           }
	       
           this.mediaPlayer.setOnPreparedListener(this);
           this.mediaPlayer.setOnErrorListener(this);
           this.mediaPlayer.setOnBufferingUpdateListener(this);
           this.mediaPlayer.setOnCompletionListener(this);
           this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	
           // Loading stays set until onPrepared, a completion or an error clears it.
           playing = false;
           loading = true;
	       
	           Intent newIntent = new Intent("net.melberen.karaokeanywhere.robot.miniplayer.status.LOADING");
	       sendBroadcast(newIntent);
	       
	           // A URL that can't be opened ends the preview as a completion would, with STOP.
	           try {
	          // Set the data source to the remote URL
	          this.mediaPlayer.setDataSource(url);
	           } catch (IOException e) {
	          onCompletion(this.mediaPlayer);
	          return Service.START_STICKY;
	           }
	
           try {
	          this.mediaPlayer.prepareAsync();
           } catch (IllegalStateException e) { }

	    } else if (intent.getAction().equals("net.melberen.karaokeanywhere.robot.miniplayer.STOP")) {
	        // Stops playback but keeps the player; the next PLAY resets and reuses it.
	        this.mediaPlayer.stop();
	        
	        playing = false;
	        loading = false;
	        
		    Intent newIntent = new Intent("net.melberen.karaokeanywhere.robot.miniplayer.status.STOP");
	        sendBroadcast(newIntent);
	    }
	    
	    return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (this.mediaPlayer != null) {
			this.mediaPlayer.release();
		}
		super.onDestroy();
	}
}

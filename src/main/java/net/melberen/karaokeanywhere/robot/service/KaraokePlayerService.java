/*
 * Bound service that plays a karaoke track: MP3 audio through a MediaPlayer and CDG graphics
 * through a CdgDecoder kept in step with the audio. Callers bind through PlayerBinder, set a
 * PlayerCallback and call startPlayback, and a loader chosen by SourceType fills mp3Path and
 * cdgPath and signals onPreRoll. The caller then calls prepareMedia, which starts both sides and
 * polls each second with ReadyCheckTask until onPrepared and the decoder's onReady have both
 * fired, then signals onReady. play then starts the audio and a PlaybackSyncThread. Handlers and
 * tasks in this package read and write its package-private fields directly.
 */
package net.melberen.karaokeanywhere.robot.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.os.IBinder;

import java.io.FileInputStream;
import java.io.IOException;

import net.melberen.karaokeanywhere.robot.ApiClient;
import net.melberen.karaokeanywhere.robot.player.CdgDecoder;
import net.melberen.karaokeanywhere.robot.player.PlaybackListener;
import net.melberen.karaokeanywhere.robot.player.StreamDownloader;

public class KaraokePlayerService extends Service
	implements
		OnBufferingUpdateListener, OnCompletionListener,
		OnPreparedListener, OnErrorListener, OnInfoListener,
		PlaybackListener {
	
	/** service binder */
	private final IBinder binder = new PlayerBinder(this);
	
	/** actual internal player */
	MediaPlayer mediaPlayer = null;
	
	/** flags for ready checker */
	Boolean visualsReady = false;
	/**
	 * Set by onPrepared after prepareAsync completes; ReadyCheckTask waits for this and
	 * visualsReady together.
	 */
	Boolean prepared = false;
	
	/** playback started */
	Boolean started = false;
	
	/** playback sync thread */
	private PlaybackSyncThread syncThread;
	
	/** player listener */
	PlayerCallback listener;
	
	/** source type */
	SourceType sourceType = null;
	
	/** source paths */
	String mp3Path = null;
	/**
	 * Remote URLs for API and locker sources, and absolute paths in the app's files directory for
	 * LOCAL.
	 */
	String cdgPath = null;
	
	/** main handler */
	Handler mainHandler = new Handler();
	
	/** locker polling task */
	LockerPollTask lockerPoller = null;

	/** CDG visuals decoder */
	CdgDecoder decoder;
	
	/** ready checker handler */
	Handler handler = new Handler();
	
	/** ready checker runnable */
	ReadyCheckTask readyChecker = null;
	
	/**
	 * Clearing running ends the thread's loop after its current cycle, which sleeps at most about
	 * 33 ms, so join returns shortly; an interrupt skips the wait.
	 */
	private void stopSyncThread() {
		if (this.syncThread != null) {
			this.syncThread.setRunning(false);
			try {
				this.syncThread.join();
			} catch (InterruptedException e) { }
			// Dropped so play builds a new thread each time, since a finished Thread cannot be
			// started again.
			this.syncThread = null;
		}
	}
	
	/* PlaybackListener */
	
	@Override
	public final void onReady() {
		// Called by the decoder once its visuals are ready; read later by ReadyCheckTask.
		this.visualsReady = true;
	}
	
	/**
	 * Called by LockerStatusHandler once the locker reports ready; LockerPrepareHandler then fills
	 * the paths.
	 */
	final void prepareLockerTrack(final String lockerId) {
		ApiClient.getAsync("locker/prepare/" + lockerId, null, new LockerPrepareHandler(this));
	}
	
	/**
	 * Clears paths from any previous track first, so the loaders' null checks only see this
	 * track's results. Each branch ends asynchronously in onPreRoll or onError on the listener.
	 */
	public final void startPlayback(final String source, final SourceType sourceType) {
		mp3Path = null;
		cdgPath = null;
		started = true;
		this.sourceType = sourceType;
		
		if (this.listener != null) {
			this.listener.onConnecting();
		}
	
		// LOCKER polls on the main handler until the track is prepared, LOCAL unpacks a zip in the
		// background, and any other type, CDG or MP4, asks the API for the two URLs.
		if (sourceType == SourceType.LOCKER) {
			lockerPoller = new LockerPollTask(this, source);
			mainHandler.post(lockerPoller);
		} else if (sourceType == SourceType.LOCAL){
			ZipExtractTask extractTask = new ZipExtractTask(this);
			extractTask.execute(new String[] {source});
		} else {
			ApiClient.getAsync("tracks/play/" + source + ".cdg", null, new TrackInfoHandler(this));
		}
	}
	
	public final void setListener(PlayerCallback listener) {
		this.listener = listener;
	}
	
	@Override
	public final void onError() {
		if (listener != null) {
			listener.onError("Error processing visuals");
		}
	}
	
	final void reportError(final String message) {
		if (listener != null) {
			listener.onError(message);
		}
	}

	/**
	 * Expects the paths to be filled, that is, onPreRoll to have fired. Both preparations run
	 * asynchronously and nothing here waits for them.
	 */
	public final void prepareMedia() {
		try {
			if (listener != null) {
				listener.onBuffering();
			}

			if (this.mp3Path != null) {
				this.mediaPlayer.setDataSource(this.mp3Path);
	            this.mediaPlayer.prepareAsync();
			}
			
			if (this.cdgPath != null) {
				// The decoder reports onReady or onError back to this service.
				this.decoder.listener = this;
				if (sourceType == SourceType.LOCAL) {
					FileInputStream is = new FileInputStream(cdgPath);
					this.decoder.setInputStream(is);
				} else {
					// Stream the CDG data on a separate thread.
					decoder.downloader = new StreamDownloader(decoder, cdgPath);
					new Thread(decoder.downloader).start();
				}
			}
			
			readyChecker = new ReadyCheckTask(this);
			// First check after one second; ReadyCheckTask re-posts itself each second until both
			// sides are ready.
			handler.postDelayed(readyChecker, 1000);
        } catch (IOException ioe) {
        	reportError("Error connecting to media");
        }
	}
	
	/**
	 * Call after onReady; the sync thread advances the decoder to match the player
	 * position.
	 */
	public final void play() {
    	this.mediaPlayer.start();
    	// The sync thread maps audio position to about 300 CDG packets per second, so 2500 ms
    	// gives 750 packets. It catches the decoder up to that count in each cycle of roughly 33
    	// ms.
    	this.syncThread = new PlaybackSyncThread(this);
    	this.syncThread.setRunning(true);
    	this.syncThread.start();
    	if (listener != null) {
    		listener.onPlaying();
    	}
	}
	
	public final void pausePlayback() {
		this.mediaPlayer.pause();
		// The decoder stops advancing while audio is paused; play restarts both.
		this.stopSyncThread();
		if (listener != null) {
			listener.onPaused();
		}
	}
	
	/**
	 * Milliseconds, as MediaPlayer reports them; PlaybackSyncThread turns this into a packet
	 * count.
	 */
	public final int getPlaybackPosition() {
		return this.mediaPlayer.getCurrentPosition();
	}
	
	public final CdgDecoder getDecoder() {
		return this.decoder;
	}
	
	public final Boolean isPlaying() {
		return this.mediaPlayer.isPlaying();
	}
	
	public final Boolean isStarted() {
		return this.started;
	}
    
    // ******************************************************
    // SERVICE LIFECYCLE
    // ******************************************************

	@Override
	public IBinder onBind(final Intent intent) {
		return binder;
	}
	
	@Override
	public void onBufferingUpdate(final MediaPlayer mp, final int percent) { }
	
	@Override
	public void onCompletion(final MediaPlayer mp) {
		if (listener != null) {
			listener.onFinished();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		this.mediaPlayer = new MediaPlayer();
        this.mediaPlayer.reset();
        // The service receives all player callbacks itself, so onPrepared, onError and onInfo feed
        // the ready flag and the listener.
        this.mediaPlayer.setOnPreparedListener(this);
        this.mediaPlayer.setOnErrorListener(this);
        this.mediaPlayer.setOnBufferingUpdateListener(this);
        this.mediaPlayer.setOnCompletionListener(this);
        this.mediaPlayer.setOnInfoListener(this);
        this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        
        this.decoder = new CdgDecoder();
	}

	@Override
	public void onDestroy() {
		// Cleared first so no teardown step or late callback reports back to a departed client.
		this.listener = null;

		this.stopSyncThread();
        
        if (this.mediaPlayer != null) {
        	this.mediaPlayer.reset();
        	this.mediaPlayer.release();
        }
        
        if (this.decoder != null) {
        	if (this.decoder.downloader != null) {
        		// Stops a CDG stream download still running on its own thread.
        		this.decoder.downloader.stop();
        	}
	        this.decoder.listener = null;
        }
        
        // Removes pending ready checks and locker polls so none runs after the player is released.
        this.handler.removeCallbacks(this.readyChecker);
        this.handler.removeCallbacksAndMessages(ReadyCheckTask.class);
        
        this.mainHandler.removeCallbacks(this.lockerPoller);
        this.mainHandler.removeCallbacksAndMessages(LockerPollTask.class);

		super.onDestroy();
	}
	
	@Override
	public boolean onError(final MediaPlayer mp, final int what, final int extra) {
		switch (what) {
        case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
        	reportError("The streaming server disappeared");
            break;
        case MediaPlayer.MEDIA_ERROR_UNKNOWN:
        	reportError("Unknown error");
            break;
        case MediaPlayer.MEDIA_ERROR_IO:
        	reportError("Network error");
        	break;
        case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
        	reportError("Network timeout");
        	break;
        default:
        	break;
		}
		// Returning true marks the error handled, so MediaPlayer does not go on to call
		// onCompletion; codes not listed pass without a report.
		return true;
	}

	@Override
	public boolean onInfo(final MediaPlayer mp, final int what, final int extra) {
		// Buffering start and end drive the slow-network hint on the listener; other info codes
		// are ignored.
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			if (listener != null) {
				listener.onSlowNetwork();
			}
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			if (listener != null) {
				listener.onHintHidden();
			}
			break;
		}
		return false;
	}

	@Override
	public void onPrepared(final MediaPlayer mp) {
		prepared = true;
	}
	
	@Override
	public void onRebind(final Intent intent) { }
	
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// START_STICKY asks the system to recreate the service after it is killed.
		return Service.START_STICKY;
	}
	
	@Override
	public boolean onUnbind(final Intent intent) {
		// Returning true makes the system call onRebind when a client binds again.
		return true;
	}
}

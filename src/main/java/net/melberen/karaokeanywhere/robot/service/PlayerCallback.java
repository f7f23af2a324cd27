/*
 * Callbacks the player service makes as a track moves from lookup to playback. onPreRoll is the
 * only one that expects an answer: a prepareMedia call from the client.
 */
package net.melberen.karaokeanywhere.robot.service;

/**
 * Player state callbacks from KaraokePlayerService to its bound client, on the main thread.
 */
public interface PlayerCallback {
	/** A new track is being looked up. */
	void onConnecting();
	/** The track's paths are known; the client calls prepareMedia, after a pre-roll ad if any. */
	void onPreRoll();
	/** Media preparation has started. */
	void onBuffering();
	/** Both the audio and the visuals are ready to play. */
	void onReady();
	void onPlaying();
	void onPaused();
	/** The song played to its end. */
	void onFinished();
	/** The player stalled to buffer. */
	void onSlowNetwork();
	/** Buffering is over. */
	void onHintHidden();
	void onError(String message);
}

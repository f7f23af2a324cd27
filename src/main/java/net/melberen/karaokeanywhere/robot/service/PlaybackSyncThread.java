package net.melberen.karaokeanywhere.robot.service;

import net.melberen.karaokeanywhere.robot.player.CdgDecoder;

// Thread for CDG syncing
public final class PlaybackSyncThread extends Thread {
	// flag to control the syncing
	private volatile boolean running;
	final KaraokePlayerService service;
	
	public PlaybackSyncThread(final KaraokePlayerService service) {
		this.service = service;
	}
	
	public final void setRunning(final boolean running) {
		this.running = running;
	}
	
	@Override
	public final void run() {
		while (this.running) {
			long cycleStart = System.currentTimeMillis();
			if (service.mediaPlayer.isPlaying()) {
				// Catch up with MP3 position.
				CdgDecoder dec = service.decoder;
				
				// CDG runs at 300 packets per second, so the player position maps to a packet
				// count; for example, 2500 ms gives 750.
				int newPos = (int) (300f * (((float) service.getPlaybackPosition()) / 1000f));
				
				int pos = dec.packetCount;
				// Only moves forward: after a backward seek the decoder waits until the audio
				// passes its count.
				while (pos < newPos) {
					dec.readPacket();
					pos++;
				}
			}

    		// Calculate the amount of time it took to process this cycle and
    		// sleep for the remainder of roughly 33ms to throttle the cycle.
    		long cycleDuration = System.currentTimeMillis() - cycleStart;
    		// About 30 passes per second; a pass longer than 33 ms is followed at once by the
    		// next.
    		long sleepAmount = 33 - cycleDuration;
    		if (sleepAmount > 0) {
    			try {
    				Thread.sleep(sleepAmount);
    			} catch (InterruptedException e) { }
    		}
    	}
	}
}

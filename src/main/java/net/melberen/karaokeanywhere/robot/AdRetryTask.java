/*
 * Reloads the activity's banner ad with a fresh request when run; the ad status listener posts it
 * on the activity handler five seconds after a failed load.
 */
package net.melberen.karaokeanywhere.robot;

import com.google.android.gms.ads.AdRequest;

/**
 * Task runner for ad retry. 
 * 
 */
final class AdRetryTask implements Runnable {
	/** Containing activity */
	final MiniPlayerActivity activity;

	/**
	 * Constructor 
	 */
	AdRetryTask(MiniPlayerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		activity.adView.loadAd(new AdRequest.Builder().build());
	}
}

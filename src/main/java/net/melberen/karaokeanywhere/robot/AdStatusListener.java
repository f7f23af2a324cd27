package net.melberen.karaokeanywhere.robot;

import android.view.View;

import com.google.android.gms.ads.AdListener;

/**
 * Listener for Ad status events.
 * 
 */
final class AdStatusListener extends AdListener {
	/** Containing activity */
	final MiniPlayerActivity activity;
	
	/**
	 * Constructor 
	 */
	AdStatusListener(MiniPlayerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onAdFailedToLoad(int errorCode) {
		// If no retry has been scheduled, schedule one
		if (!activity.adRetryScheduled) {
			// The flag plus removeCallbacks keep at most one retry pending. The flag is cleared
			// only in onAdLoaded, so later failures schedule nothing until a load succeeds.
			activity.adRetryScheduled = true;
			activity.handler.removeCallbacks(activity.adRetry);
			activity.handler.postDelayed(activity.adRetry, 5000);
		}
		
		// Hide the banner
		activity.adView.setVisibility(View.GONE);
	}
	
	@Override
    public final void onAdLoaded() {
		// Mark the activity as free to retry immediately if necessary
		activity.handler.removeCallbacks(activity.adRetry);
		// Cancels any pending retry and clears the flag, so the next failure can schedule a new
		// one.
		activity.adRetryScheduled = false;
		activity.adView.setVisibility(View.VISIBLE);
    }
}

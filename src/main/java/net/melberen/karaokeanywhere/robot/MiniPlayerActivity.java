package net.melberen.karaokeanywhere.robot;

import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import net.melberen.karaokeanywhere.robot.Services.AdSlot;
import net.melberen.karaokeanywhere.robot.Services.UiHelper;
import net.melberen.karaokeanywhere.robot.service.MiniPlayerService;

/**
 * Base class for activities that contain a floating mini-player (background audio streaming).
 * 
 *
 */
public class MiniPlayerActivity extends ActionBarActivity {

	/** Pointer to the mini-player control */
	Fragment miniPlayer;
	/** Pointer to the mini-player object's broadcast receiver */
	MiniPlayerReceiver receiver;
	/** Ad system status variable */
	boolean adRetryScheduled = false;
	/** Ad system handler */
	Handler handler = new Handler();
	/** Pointer to the ad retry system */
	Runnable adRetry = new AdRetryTask(this);
	/** Pointer to the current advertisement object */
	AdView adView;
	/** Pointer to the ad status listener */
	private AdListener adListener = new AdStatusListener(this);
	
	/**
	 * Handle an update to the mini player status
     * 
     * <p>This is called whenever a change to the status needs to be reflected, i.e. any change upon entry
     * into the activity.
     */		
	final void refreshMiniPlayer() {
		// Update the mini player's texts and controls
		if (miniPlayer != null && MiniPlayerService.isActive()) {
			((TextView)miniPlayer.getView().findViewById(R.id.title)).setText(MiniPlayerService.getTitle());
			((TextView)miniPlayer.getView().findViewById(R.id.subtitle)).setText(MiniPlayerService.getArtist());
			// The stop button and spinner are mutually exclusive: playing shows the stop button,
			// anything else while active shows the spinner.
			if (MiniPlayerService.isPlaying()) {
				miniPlayer.getView().findViewById(R.id.btnStop).setVisibility(View.VISIBLE);
				miniPlayer.getView().findViewById(R.id.progressBar).setVisibility(View.GONE);
			} else {
				miniPlayer.getView().findViewById(R.id.btnStop).setVisibility(View.GONE);
				miniPlayer.getView().findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Construct the ad banner if it should be visible; show the banner or keep hidden based on the current
	 * ad status.
	 * 
	 * <p>It is expected that the ad container itself is always visible, but contains a "display: none" ad.
	 * 
	 * @param container The container for the ad content
	 */
	final void showBannerAd(LinearLayout container) {

		// Figure out if the ad container should be visible
		if (!UiHelper.hasFlag(AdSlot.BANNER)) {
			// With the banner flag off, any existing banner is destroyed and nothing is built.
			if (adView != null) adView.destroy();
			return;
		}
		
		// Initialize the AdMob banner if it is not present
		if (adView == null) {
			// The banner is built only once; later calls with adView already set do nothing, so a
			// load is requested only here and on retries.
			adView = new AdView(this);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		    adView.setAdSize(AdSize.BANNER);
		    // Starts hidden; AdStatusListener shows it only after an ad loads.
		    adView.setVisibility(View.GONE);
		    adView.setBackgroundColor(Color.BLACK);
		    adView.setAdListener(adListener);
		    // Index 0 places the banner first in the container.
		    container.addView(adView, 0);
		    AdRequest adRequest = new AdRequest.Builder().build();
		    adView.loadAd(adRequest);
		} 
	}
	
	/**
	 * Shows the adapter's pages in the layout's pager, with an action bar tab for each; the page
	 * listener keeps the tab in step with swipes.
	 */
	final void showTabs(FragmentPagerAdapter adapter, ViewPager.OnPageChangeListener pageListener) {
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(pageListener);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		for (int i = 0; i < adapter.getCount(); i++) {
			actionBar.addTab(actionBar.newTab().setText(adapter.getPageTitle(i)).setTabListener(new PagerTabListener(pager)));
		}
	}

	/**
	 * Ad lifecycle hook; destroy the ad object if necessary.
	 */
	@Override
	protected void onDestroy() {
		
		// Destroy the AdMob object if necessary
		if (adView != null) adView.destroy();
		// The banner is destroyed before the base class tears down the activity.
		super.onDestroy();
	}
	
	/**
	 * Ad lifecycle hook; called when UI is obscured by another window.
	 */
	@Override
	protected void onPause() {
		
		// Pause the AdMob object and unbind the receiver if necessary
		if (adView != null) adView.pause();
		// Pairs with registerReceiver in onResume, so the receiver is registered only while the
		// activity is resumed.
		if (receiver != null) unregisterReceiver(receiver);
		super.onPause();
	}
	
	/**
	 * Ad lifecycle hook; called when returning from a pause.
	 */
	@Override
	protected void onResume() {
		// Subclass layouts must hold a fragment with id miniplayer, since the looked-up fragment's
		// view is used below without a null check.
		super.onResume();
		
		// Resume the AdMob object if necessary
		if (adView != null) adView.resume();

		// Layouts of these activities hold their content in the ad container
		showBannerAd((LinearLayout) findViewById(R.id.adContainer));
		
		// Look up the mini player if necessary
		if (miniPlayer == null) miniPlayer = getSupportFragmentManager().findFragmentById(R.id.miniplayer);
		
		// Create a default receiver if necessary
		if (receiver == null) receiver = new MiniPlayerReceiver(this);
		
		// Update visibility of the mini player before attempting to manipulate it
		miniPlayer.getView().setVisibility(MiniPlayerService.isActive() ? View.VISIBLE : View.GONE);
		
		// Refresh the mini player's content
		refreshMiniPlayer();
		
		// Setup event listener for mini player status changes
		IntentFilter filter = new IntentFilter();
		// These action strings must match the ones MiniPlayerReceiver compares against, or its
		// updates never arrive.
		filter.addAction("net.melberen.karaokeanywhere.robot.miniplayer.status.START");
		filter.addAction("net.melberen.karaokeanywhere.robot.miniplayer.status.STOP");
		filter.addAction("net.melberen.karaokeanywhere.robot.miniplayer.status.LOADING");
		registerReceiver(receiver, filter);
	}
}

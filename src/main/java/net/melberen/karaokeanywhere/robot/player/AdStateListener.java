/*
 * Reacts to interstitial ad events for the player fragment. A loaded ad is shown at once. When the
 * ad closes or fails to load, media preparation goes on through the fragment's player service.
 * Opening an ad sets the fragment's adOpened flag.
 */
package net.melberen.karaokeanywhere.robot.player;

import com.google.android.gms.ads.AdListener;

final class AdStateListener extends AdListener {

    final PlayerFragment fragment;

    AdStateListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAdClosed() {
        super.onAdClosed();
        fragment.playerService.prepareMedia();
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        fragment.playerService.prepareMedia();
    }

    @Override
    public final void onAdLoaded() {
        super.onAdLoaded();
        if (fragment.interstitialAd.isLoaded()) {
            fragment.interstitialAd.show();
        }
    }

    @Override
    public final void onAdOpened() {
        super.onAdOpened();
        // PlayerFragment.onPreRoll reads this flag, so later pre-rolls skip the ad.
        fragment.adOpened = true;
    }
}

// Stand-in for the Google Mobile Ads SDK (see AdRequest): showing the ad reports it opened, then
// closed.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private final Context context;
    private AdListener listener;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = request.load(context, listener);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * This reports opened, then closed, even when nothing loaded; the SDK shows nothing unless an
     * ad loaded.
     */
    public void show() {
        loaded = false;
        listener.onAdOpened();
        listener.onAdClosed();
    }
}

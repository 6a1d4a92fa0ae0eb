// Stand-in for Google Mobile Ads (not served here): an interstitial with no ad network behind it.
// It is loaded as soon as it is asked for and, when shown, closes at once and tells its listener,
// so the code waiting for the ad goes on.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Calls listener within show; real ads close later.
 */
public class InterstitialAd {

    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        listener.onAdClosed();
    }
}

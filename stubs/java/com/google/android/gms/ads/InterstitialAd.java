// Stand-in for Google Mobile Ads' InterstitialAd: no ad server here, so loading just marks the ad
// ready and showing it reports it closed at once.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        // An unset id leaves the ad unloaded, where the library throws IllegalStateException.
        loaded = adUnitId != null && !adUnitId.isEmpty();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        // An interstitial is good for one showing only.
        loaded = false;
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}

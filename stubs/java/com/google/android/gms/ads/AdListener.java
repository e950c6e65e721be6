// Stand-in for Google Mobile Ads' AdListener: callback base class for ad events (only onAdClosed is used).
package com.google.android.gms.ads;

/**
 * Lacks onAdLoaded and onAdFailedToLoad, which the library offers.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }
}

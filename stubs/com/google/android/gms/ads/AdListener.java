// Stand-in for Google Mobile Ads' AdListener: the ad service is not rebuilt here, so no ad ever
// loads and these callbacks are never called by the stand-in.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}

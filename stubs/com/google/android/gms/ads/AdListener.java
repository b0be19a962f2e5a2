// Stand-in for the Google Mobile Ads SDK class of the same name: lets the app run under Robolectric; no ads are served.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    /** Callback of the older SDK versions; the stand-in never fails, so it is never called. */
    public void onAdFailedToLoad(int errorCode) {
    }
}

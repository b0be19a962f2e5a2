package com.dalvomex.qrcode.barcode.scanner.reader;

import android.app.Application;

import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * Application object: keeps the consent outcome and hands the loaded ads from the result screen
 * to the ad activities.
 */
public class QRApplication extends Application {

    private boolean canRequestAds = false;
    private NativeAdManager nativeAdManager = null;
    private InterstitialAdHelper interstitialManager = null;
    private InterstitialAdHelper.ShowListener adCallback = null;

    /**
     * Set by MainActivity once consent has been gathered; ads are enabled only when consent says
     * ads may be requested.
     */
    public void setCanRequestAds(boolean canRequestAds) {
        this.canRequestAds = canRequestAds;
    }

    public boolean isAdEnabled() {
        return canRequestAds;
    }

    public void setNativeAdManager(NativeAdManager nativeAdManager) {
        this.nativeAdManager = nativeAdManager;
    }

    public NativeAdManager getNativeAdManager() {
        return nativeAdManager;
    }

    public void setInterstitialManager(InterstitialAdHelper interstitialManager) {
        this.interstitialManager = interstitialManager;
    }

    public InterstitialAdHelper getInterstitialManager() {
        return interstitialManager;
    }

    /**
     * The interstitial held by the current helper, or null when there is none.
     */
    public InterstitialAd getInterstitialAd() {
        if (interstitialManager == null) {
            return null;
        }
        return interstitialManager.getInterstitialAd();
    }

    /**
     * Drops the interstitial that was shown, so it is not shown again.
     */
    public void onInterstitialDone() {
        interstitialManager = null;
    }

    public void setAdCallback(InterstitialAdHelper.ShowListener adCallback) {
        this.adCallback = adCallback;
    }
}

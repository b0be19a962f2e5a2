/*
 * Wraps a Google Mobile Ads AdLoader for one ad unit. The constructor starts the request, and the
 * loader's callbacks either store the NativeAd and report onAdLoaded, or clear it and report
 * onLoadFailed, each with the unit id. isLoaded and getNativeAd read the stored ad, destroy
 * releases it, and nothing here loads again.
 */
package com.dalvomex.qrcode.barcode.scanner.reader;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Loads one native ad, and only from the constructor. The ad is kept until destroy() releases it.
 */
public class NativeAdManager {

    /**
     * Each callback carries the ad unit id, which lets one listener tell several managers apart.
     */
    public interface LoadListener {
        void onLoadFailed(String adUnitId, AdError error);
        void onAdLoaded(String adUnitId);
    }

    private Activity activity;
    private String adUnitId;
    private NativeAd nativeAd = null;
    private LoadListener listener;

    public NativeAdManager(Activity activity, String adUnitId, LoadListener listener) {
        this.activity = activity;
        this.adUnitId = adUnitId;
        this.listener = listener;
        // The request starts before the constructor returns, so the listener may be called at any
        // later time; a null listener just skips the reports.
        loadAd();
    }

    private void loadAd() {
        AdLoader adLoader = new AdLoader.Builder(activity, adUnitId)
            .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd ad) {
                    nativeAd = ad;
                    if (listener != null) {
                        listener.onAdLoaded(adUnitId);
                    }
                }
            })
            .withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    nativeAd = null;
                    if (listener != null) {
                        listener.onLoadFailed(adUnitId, loadAdError);
                    }
                }
            })
            .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    public boolean isLoaded() {
        return nativeAd != null;
    }

    /**
     * Returns null until a load succeeds, and null again after a failure or destroy.
     */
    public NativeAd getNativeAd() {
        return nativeAd;
    }

    /**
     * Destroys the ad and drops it, so isLoaded() is false afterwards.
     */
    public void destroy() {
        // The null check makes a second destroy do nothing.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }
}

/*
 * Loads one interstitial ad from the mobile ads library when constructed, and can show it once.
 * The load callback stores the ad and calls onLoaded, or clears it and calls onLoadFailed. show()
 * returns false when no ad is held. Otherwise it attaches a content callback and shows the ad, and
 * the ad is cleared once it has been shown or fails to show, after which isLoaded is false.
 * Nothing in this class loads another ad.
 */
package com.dalvomex.qrcode.barcode.scanner.reader;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialAdHelper {

    /**
     * Reports the outcome of the load started by the constructor, along with the unit id that was
     * used.
     */
    public interface LoadListener {
        void onLoaded(String adUnitId);
        void onLoadFailed(String adUnitId, AdError error);
    }

    /**
     * Reports the end of a show call: the user closed the ad, or it failed to display.
     */
    public interface ShowListener {
        void onDismissed();
        void onShowFailed(AdError error);
    }

    private Activity activity;
    private String adUnitId;
    private InterstitialAd interstitialAd = null;
    private LoadListener listener;

    public InterstitialAdHelper(Activity activity, String adUnitId, LoadListener listener) {
        this.activity = activity;
        this.adUnitId = adUnitId;
        this.listener = listener;
        loadAd();
    }

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(activity, adUnitId, adRequest,
            new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    interstitialAd = ad;
                    if (listener != null) {
                        listener.onLoaded(adUnitId);
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    interstitialAd = null;
                    if (listener != null) {
                        listener.onLoadFailed(adUnitId, loadAdError);
                    }
                }
            });
    }

    /**
     * True only between a successful load and the ad being shown or failing to show.
     */
    public boolean isLoaded() {
        return interstitialAd != null;
    }

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    /**
     * A true result only means showing was requested. The outcome arrives later through
     * showListener.
     */
    public boolean show(final ShowListener showListener) {
        if (interstitialAd == null) {
            return false;
        }
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                if (showListener != null) {
                    showListener.onDismissed();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // A failed ad is dropped, so a later show() returns false until a new ad is
                // stored.
                interstitialAd = null;
                if (showListener != null) {
                    showListener.onShowFailed(adError);
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Cleared as soon as the ad is on screen, so the same ad cannot be shown twice.
                interstitialAd = null;
            }
        });
        interstitialAd.show(activity);
        return true;
    }
}

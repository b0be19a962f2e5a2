/*
 * Displays the native ad held by the application's NativeAdManager in a full-screen NativeAdView
 * and reports back to the activity that launched it. onCreate only reads the extras and fetches
 * the manager; the ad is bound in onResume, which fills the asset views through populateAdView and
 * reveals a close button after 1.5 seconds. Closing by that button or by the back key sets
 * RESULT_OK, while finding no ad sets RESULT_CANCELED and finishes. onDestroy releases both the
 * manager's ad and the view.
 */
package com.dalvomex.qrcode.barcode.scanner.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public class FANativeActivity extends Activity  {

    /**
     * Set in onResume from the layout; onDestroy destroys it and sets it to null.
     */
    private NativeAdView adView;

    private boolean destroyAdTag;
    private boolean exitTag;

    private NativeAdManager nativeAdManager = null;

    /**
     * Registers each asset view with the NativeAdView and copies the ad's fields into it; each
     * group sits in its own try so that a missing or wrongly typed view skips only that asset
     * instead of aborting the rest. A null ad or view returns at once.
     */
    private void populateAdView(NativeAd ad, NativeAdView adView) {
        if(ad == null || adView == null) return;

        try {
            // Register the asset views.
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
            adView.setPriceView(adView.findViewById(R.id.ad_price));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setStoreView(adView.findViewById(R.id.ad_store));
            // Set the media view.
            adView.setMediaView(adView.findViewById(R.id.ad_media));
        } catch(Exception e) { }

        try {
            ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        } catch(Exception e) { }

        try {
            ((TextView) adView.getBodyView()).setText(ad.getBody());
        } catch(Exception e) { }

        try {
            ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
        } catch(Exception e) { }

        try {
            // A missing icon uses GONE, which frees its space, while price, store and rating below
            // use INVISIBLE, which keeps their space in the layout.
            if (ad.getIcon() == null) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }
        } catch(Exception e) { }

        // Price, store and rating share one try, so a failure in the price step also skips store
        // and rating.
        try {
            if (ad.getPrice() == null) {
                adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(ad.getPrice());
            }

            if (ad.getStore() == null) {
                adView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(ad.getStore());
            }

            if (ad.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView()).setRating(ad.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }
        } catch(Exception e) { }

        try {
            // Hands the ad to the view only after all asset views are registered and filled.
            adView.setNativeAd(ad);
        } catch(Exception e) { }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ad_native);

        Intent intent = getIntent();
        destroyAdTag = intent.getBooleanExtra("DESTORY_AD_TAG", true);
        exitTag = intent.getBooleanExtra("EXIT_TAG", false);

        QRApplication application = (QRApplication) getApplication();
        if (application != null) {
            nativeAdManager = application.getNativeAdManager();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared manager's ad as well as this screen's view when the activity is
        // destroyed.
        if (nativeAdManager != null) {
            nativeAdManager.destroy();
        }
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // RESULT_OK reports that the ad was shown and closed by the user.
            setResult(Activity.RESULT_OK);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Binding happens on each resume, so the view is filled again from the manager's current
        // ad whenever the screen comes back.
        if(nativeAdManager != null && nativeAdManager.getNativeAd() != null) {
            adView = (NativeAdView)  findViewById(R.id.ad_native_view);
            if(adView != null) populateAdView(nativeAdManager.getNativeAd(), adView);

            final ImageView closeButton = (ImageView) findViewById(R.id.fancyExitAdCRight);
            if(closeButton != null) {
                // Starts invisible so the ad stays on screen for at least 1500 ms before it can be
                // closed.
                closeButton.setVisibility(View.INVISIBLE);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1500);
                        FANativeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Skips the update if the activity is already closing by the time
                                // the delay ends.
                                if(isFinishing()) return;
                                if(closeButton != null) closeButton.setVisibility(View.VISIBLE);
                            }
                        });
                    } catch (Exception e) { }
                }
            }).start();
        } else {
            // No ad to show: reports RESULT_CANCELED and closes without displaying anything.
            setResult(Activity.RESULT_CANCELED);
            finish();
        }

    }

}

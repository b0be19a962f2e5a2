/*
 * Shows the interstitial ad held by QRApplication, then opens a fixed web page through
 * ResultActionHandler and closes the activity. onCreate registers a FullScreenContentCallback
 * before calling show, so the callback is in place for every outcome the ad reports. If the
 * application or its ad is null, the page opens at once instead.
 */
package com.dalvomex.qrcode.barcode.scanner.reader;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public class InterstitialsAdTutorial extends Activity
{
    private InterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.interstitials);

        final QRApplication app = (QRApplication) getApplication();
        if (app == null) {
            Log.v("DalvoMex", "InterstitialsAdTutorial onResume APP NULL.");
            ResultActionHandler urlOpener = new ResultActionHandler(this);
            urlOpener.openUrl("https://blog.example/2021/04/qrcode-reader-english_7.html");
            finish();
            return;
        }

        // A null ad here means there is nothing to show, which leads to the else branch that opens
        // the page directly.
        this.interstitialAd = app.getInterstitialAd();
        if (interstitialAd != null) {
            try
            {
                // The callback must be attached before show is called, or the dismiss and failure
                // events that open the page would be missed.
                this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        if (app != null) {
                            app.onInterstitialDone();
                        }
                        Log.v("DalvoMex", "onAdDismissedFullScreenContent.");
                        ResultActionHandler urlOpener = new ResultActionHandler(InterstitialsAdTutorial.this);
                        urlOpener.openUrl("https://blog.example/2021/04/qrcode-reader-english_7.html");
                        finish();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        ResultActionHandler urlOpener = new ResultActionHandler(InterstitialsAdTutorial.this);
                        urlOpener.openUrl("https://blog.example/2021/04/qrcode-reader-english_7.html");
                        finish();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        if (app != null) {
                            app.onInterstitialDone();
                        }
                    }
                });

                this.interstitialAd.show(InterstitialsAdTutorial.this);
            }
            catch (Exception e)
            {
                // An exception from setting the callback or showing the ad closes the activity
                // without opening the page.
                finish();
            }
        } else {
            Log.v("DalvoMex", "InterstitialsAdTutorial onResume AD NULL.");
            ResultActionHandler urlOpener = new ResultActionHandler(this);
            urlOpener.openUrl("https://blog.example/2021/04/qrcode-reader-english_7.html");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is swallowed while the ad is on screen
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes every back press, whatever the ad's state, so back never
            // closes this activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

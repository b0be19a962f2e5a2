/*
 * Shows the application's preloaded interstitial ad over a loading screen, then opens the URL from
 * the "WEB_LINK" extra in an outside viewer. onCreate asks the shared InterstitialAdHelper to show
 * the ad only when the link is longer than five characters and an ad is loaded, and adLoaded
 * records whether show accepted it. When the ad is dismissed or fails to show, adCallback opens
 * the link through launcher. The viewer's result finishes the activity, and onResume finishes it
 * at once if no ad was shown.
 */
package com.dalvomex.qrcode.barcode.scanner.reader;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdError;

public class FALoadingInterstitialsActivity extends FragmentActivity  {

    private String webLink;

    private InterstitialAdHelper interstitialManager = null;
    /**
     * True only when show(adCallback) returned true in onCreate; onResume reads it to decide
     * whether to close straight away.
     */
    private boolean adLoaded = false;

    /**
     * Both outcomes lead to the same step: whether the user closed the ad or it could not be
     * displayed, the link is opened if one was given.
     */
    private InterstitialAdHelper.ShowListener adCallback = new InterstitialAdHelper.ShowListener() {
        @Override
        public void onShowFailed(AdError error) {
            if(webLink != null) openWebLink(webLink);
        }

        @Override
        public void onDismissed() {
            if(webLink != null) openWebLink(webLink);
        }

    };

    /**
     * Registered as a field initializer because the Activity Result API needs launchers registered
     * before the activity is started; the returned data is ignored.
     */
    private ActivityResultLauncher<Intent> launcher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                @SuppressWarnings("unused")
                Intent data = result.getData();
                QRApplication application = (QRApplication) getApplication();
                if (application != null) application.setAdCallback(null);
                finish();
            }
    );

    private void openWebLink(String webLink) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webLink));
        // Lets the app that handles the URI read it, with a grant that can be persisted.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        launcher.launch(intent);

        // Two seconds after the viewer is launched, hides the loading text and reveals a close
        // button that finishes the activity; the view changes are posted with runOnUiThread
        // because views may only be touched on the main thread, and an interrupted sleep is
        // swallowed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                    FALoadingInterstitialsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TextView loadingTextView = (TextView) findViewById(R.id.luckySpinnerTextView);
                            if(loadingTextView != null) loadingTextView.setVisibility(View.GONE);
                            Button closeButton = (Button) findViewById(R.id.closeLuckySpinnerButton);
                            if(closeButton != null) {
                                closeButton.setVisibility(View.VISIBLE);
                                closeButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                });
                            }
                        }
                    });
                } catch (Exception e) { }
            }
        }).start();


    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loading);

        // Kept hidden until openWebLink reveals it, so the user cannot leave before the link is
        // opened.
        Button closeButton = (Button) findViewById(R.id.closeLuckySpinnerButton);
        if(closeButton != null) closeButton.setVisibility(View.GONE);

        Intent intent = getIntent();
        webLink = intent.getStringExtra("WEB_LINK");

        QRApplication application = (QRApplication) getApplication();
        if (application != null) {
            interstitialManager = application.getInterstitialManager();
        }

        adLoaded = false;
        // The link must be longer than five characters: a 5-character value skips the ad, adLoaded
        // stays false, and onResume closes the screen.
        if(webLink != null && webLink.length() > 5) {
            if(interstitialManager != null && interstitialManager.isLoaded()) {
                if(interstitialManager.show(adCallback)) adLoaded = true;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so the loading screen cannot be left while the ad flow runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // With no ad shown, the first onResume after onCreate closes the screen; with an ad up,
        // the screen stays until adCallback opens the link.
        if(adLoaded == false) finish();
    }

}

/*
 * Loading screen that shows the application's preloaded native ad in FANativeActivity, then opens
 * the "WEB_LINK" URL in an outside viewer. onCreate starts FANativeActivity through launcher only
 * when the link is longer than five characters and NativeAdManager reports a loaded ad, passing on
 * the DESTORY_AD_TAG and EXIT_TAG extras. When the ad screen returns, whatever its result code,
 * launcher's callback opens the link through webLinkLauncher, whose own result finishes this
 * activity. With no ad, onResume finishes at once.
 */
package com.dalvomex.qrcode.barcode.scanner.reader;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

public class FALoadingNativeActivity extends FragmentActivity {

    private String webLink;
    /**
     * Read with a default of true when the extra is absent and passed on unchanged to the ad
     * screen.
     */
    private boolean destroyAdTag;
    private boolean exitTag;

    private NativeAdManager nativeAdManager = null;

    /**
     * Set before the ad screen is launched so the onResume that follows onCreate does not close
     * this screen.
     */
    private boolean adShown = false;

    /**
     * Ignores the result code, so both RESULT_OK and RESULT_CANCELED from FANativeActivity go on
     * to open the link.
     */
    private ActivityResultLauncher<Intent> launcher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                @SuppressWarnings("unused")
                Intent data = result.getData();
                if(webLink != null) openWebLink(webLink);
            }
    );

    /**
     * Used for the browser intent; its result finishes this activity.
     */
    private ActivityResultLauncher<Intent> webLinkLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                @SuppressWarnings("unused")
                Intent data = result.getData();
                Log.v("DalvoMex", "webLinkCallbackListener");
                finish();
            }
    );

    private void openWebLink(String webLink) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webLink));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        // Launched through a separate launcher so that the viewer's return finishes this screen
        // instead of opening the link again.
        webLinkLauncher.launch(intent);

        // 300 ms after the viewer is launched, hides the loading text and reveals a close button
        // that finishes the activity; the update is posted to the main thread, and an interrupted
        // sleep is swallowed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(300);
                    FALoadingNativeActivity.this.runOnUiThread(new Runnable() {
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

        Button closeButton = (Button) findViewById(R.id.closeLuckySpinnerButton);
        // Hidden until openWebLink reveals it.
        if(closeButton != null) closeButton.setVisibility(View.GONE);

        Intent intent = getIntent();
        webLink = intent.getStringExtra("WEB_LINK");
        // Defaults: destroy tag true, exit tag false when the caller gives no extras.
        destroyAdTag = intent.getBooleanExtra("DESTORY_AD_TAG", true);
        exitTag = intent.getBooleanExtra("EXIT_TAG", false);

        QRApplication application = (QRApplication) getApplication();
        if (application != null) {
            nativeAdManager = application.getNativeAdManager();
        }

        adShown = false;
        // Every condition must hold; if any fails, adShown stays false and onResume closes the
        // screen.
        if(application != null && webLink != null && webLink.length() > 5 && nativeAdManager != null && nativeAdManager.isLoaded()) {
            adShown = true;
            Intent adintent = new Intent(this, FANativeActivity.class);
            adintent.putExtra("DESTORY_AD_TAG", destroyAdTag);
            adintent.putExtra("EXIT_TAG", exitTag);
            launcher.launch(adintent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so the user cannot leave mid-flow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Closes at once when no ad screen was launched; otherwise waits for the result callbacks.
        if(adShown == false) finish();
    }

}

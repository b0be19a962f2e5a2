/*
 * Launch screen that gathers ad consent, sets up the Mobile Ads SDK when consent allows, and then
 * forwards to the permission screen or the main screen. onCreate increments the launch counter
 * kept in the "APPDATA" preferences and starts ConsentManager.gatherConsent, whose callback
 * onConsentUpdated syncs the consent state and calls proceed. proceed runs at most once per
 * instance thanks to the synchronized navigated flag; it passes canRequestAds to QRApplication and
 * picks the next screen by camera permission, clearing the task with finishAffinity.
 */
package com.dalvomex.qrcode.barcode.scanner.reader;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.ump.FormError;

import java.util.Arrays;
import java.util.List;

public class MainActivity extends FragmentActivity {

    /**
     * Guards proceed so that repeated consent callbacks navigate only once.
     */
    private boolean navigated = false;
    private ConsentManager consentManager;

    private int count;
    private int appCount;
    private boolean rateFlag;
    private boolean showFlag;
    private boolean showTutor;

    private long removeBannerTimestamp;

    private void onConsentUpdated(FormError error) {
        // A callback arriving after the activity began finishing is ignored.
        if (isFinishing()) {
            return;
        }

        if (error != null) {
            // A consent error is only logged; the flow still goes on to proceed.
            Log.v("DalvoMex", String.format("%s: %s", error.getErrorCode(), error.getMessage()));
        }

        consentManager.canRequestAds();
        consentManager.syncState();

        proceed();
    }

    private static void logInitStatus(InitializationStatus initializationStatus) {
        Log.v("DalvoMex", "onInitialization status:" + initializationStatus.toString());
    }

    /**
     * Being synchronized and checking navigated first means a second caller returns without
     * starting another screen.
     */
    private synchronized void proceed() {
        if (navigated) return;

        navigated = true;

        if (consentManager.canRequestAds()) {
            // The SDK is set up only when consent allows ads; otherwise the app continues without
            // it.
            MobileAds.initialize(this, MainActivity::logInitStatus);

            // Ad requests from the listed device ids are treated as test requests.
            List<String> testDeviceIds = Arrays.asList("6A81D377F678BB1D960DAE18C682D6D0", "deviceid", "newdeviceid");
            RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
            MobileAds.setRequestConfiguration(configuration);
        }

        QRApplication application = (QRApplication) getApplication();
        if (application != null) {
            Log.v("DalvoMex", "application set canRequestAds:" + consentManager.canRequestAds());

            application.setCanRequestAds(consentManager.canRequestAds());
        }

        // Without camera permission the user goes to PermissionActivity; finishAffinity removes
        // this screen and any below it so back does not return here.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            Intent permission = new Intent(MainActivity.this, PermissionActivity.class);
            startActivity(permission);
            finishAffinity();
        } else {
            Intent intent = new Intent(MainActivity.this, MainFragmentActivity.class);
            startActivity(intent);
            finishAffinity();
        }
    }

    View.OnClickListener permissionClickListener = v -> {
        Intent intent = new Intent(MainActivity.this, PermissionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        MainActivity.this.finish();
    };

    /**
     * On first run the defaults apply: counters 0, flags false, timestamp 0.
     */
    public void loadPreferences() {
        SharedPreferences preferences = getSharedPreferences("APPDATA", Activity.MODE_PRIVATE);

        this.count = preferences.getInt("COUNT", 0);
        this.appCount = preferences.getInt("APPCOUNT", 0);
        this.rateFlag = preferences.getBoolean("RATEFLAG", false);
        this.showFlag = preferences.getBoolean("SHOWFLAG", false);
        this.showTutor = preferences.getBoolean("SHOWTUTOR", false);
        this.removeBannerTimestamp = preferences.getLong("REMOVEBANNERTIMESTAMPSTOP", 0);
    }
    public void savePreferences() {
        SharedPreferences preferences = getSharedPreferences("APPDATA", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("COUNT", this.count);
        editor.putInt("APPCOUNT", this.appCount);
        editor.putBoolean("RATEFLAG", this.rateFlag);
        editor.putBoolean("SHOWFLAG", this.showFlag);
        editor.putBoolean("SHOWTUTOR", this.showTutor);
        editor.putLong("REMOVEBANNERTIMESTAMPSTOP", this.removeBannerTimestamp);
        // commit writes synchronously, so the new launch count is stored before the consent flow
        // starts.
        editor.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_main);

        loadPreferences();
        // Counts app launches; on first run 0 becomes 1.
        this.appCount++;
        savePreferences();

        // Reset so proceed can run once for this instance.
        navigated = false;

        consentManager = ConsentManager.getInstance(getApplicationContext());
        consentManager.gatherConsent(this, this::onConsentUpdated);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}

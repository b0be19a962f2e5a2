/*
 * Drives the app's ad flow under Robolectric on a 360dp-wide xhdpi screen with native graphics.
 * The first test launches the app, checks stored consent and an SDK-initialisation log line,
 * measures the banner, then hands a scanned URL to the scan fragment and follows the result
 * screen's ad button. That button leads first through the interstitial loading screen to a browser
 * intent, then through the native-ad loading screen and the native ad screen back to the same
 * link. At the end both ad buttons are hidden. The other two tests put ad managers that hold no
 * ad, or get a link that is too short, into the QRApplication and check that each loading screen
 * finishes at once and starts nothing. The helpers idle the main looper, and sometimes poll, so
 * posted UI work has run before each assertion.
 */
package com.dalvomex.qrcode.barcode.scanner.reader;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Consent, the main screen's banner, and the result screen's interstitial and native ad before a link. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsTest {

    /**
     * Used only by the no-ad test. It has more than five characters, so a screen closing there is
     * due to the missing ad and not to the short-link rule that the third test covers.
     */
    private static final String LINK = "https://youtu.be/example";

    @Test
    public void consentBannerThenInterstitialAndNativeAdBeforeTheLink() throws Exception {
        Screens.addBackCamera();
        Screens.setCameraPermission(true);
        MainFragmentActivity main = (MainFragmentActivity) Screens.launch();
        QRApplication app = (QRApplication) main.getApplication();
        // Consent is read back from the application object, which the later ad screens also share
        // through its ad managers.
        assertTrue("consent stored on QRApplication", app.isAdEnabled());
        boolean initialised = false;
        // SDK initialisation shows up only as a log line, so every message under the app's tag is
        // scanned for the status prefix. The |= keeps the flag true once any message matches.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DalvoMex")) {
            initialised |= item.msg.startsWith("onInitialization status:");
        }
        assertTrue("ads SDK initialised", initialised);

        LinearLayout banner = main.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The container holds exactly one child, the AdView put into it at runtime.
        assertEquals(1, banner.getChildCount());
        AdView adView = (AdView) banner.getChildAt(0);
        // At xhdpi one dp is two pixels, so the 360dp width gives the expected 720 px. The height
        // must equal the SDK's anchored adaptive size for a 360dp width, converted to pixels for
        // this activity.
        AdSize size = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(main, 360);
        assertEquals(720, adView.getWidth());
        assertEquals(size.getHeightInPixels(main), adView.getHeight());
        Screens.save(main, "ads_main");

        // A scanned URL reaches the result screen, which loads both ads and offers its ad button.
        ScanFragment scan = (ScanFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_view);
        // Skips the camera by passing showResult a ZXing Result built from a URL with null raw
        // bytes and null points. Idling then lets the result screen's fragment work and ad loads
        // run.
        scan.showResult(new Result("https://example.com/page", null, null, BarcodeFormat.QR_CODE), null);
        ShadowLooper.idleMainLooper();
        // btnIcon2 is the result screen's ad button, and it must be visible once both ads have
        // loaded.
        View adButton = main.findViewById(R.id.btnIcon2);
        assertEquals(View.VISIBLE, adButton.getVisibility());
        Screens.save(main, "ads_result");

        // Interstitial first, then the link.
        adButton.performClick();
        // The click starts the interstitial loading screen for a result instead of opening the
        // link, so the intent is taken from the shadow's started-for-result queue.
        Intent toInterstitial = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(FALoadingInterstitialsActivity.class.getName(), toInterstitial.getComponent().getClassName());
        // The WEB_LINK extra is kept so the browser intent opened later by each loading screen can
        // be compared with it.
        String link = toInterstitial.getStringExtra("WEB_LINK");
        // setup() runs the lifecycle through resume. Unlike the no-ad case, the screen must still
        // be running afterwards.
        FALoadingInterstitialsActivity loading =
                Robolectric.buildActivity(FALoadingInterstitialsActivity.class, toInterstitial).setup().get();
        assertFalse(loading.isFinishing());
        ShadowLooper.idleMainLooper();
        opensLinkThenFinishes(loading, link);
        // Returning RESULT_CANCELED to the main activity stands for the loading screen closing,
        // and lets the result screen update its buttons.
        shadowOf(main).receiveResult(toInterstitial, Activity.RESULT_CANCELED, null);

        // The interstitial is spent; only the native ad is left, and the same button now leads to it.
        assertEquals(View.VISIBLE, adButton.getVisibility());
        adButton.performClick();
        Intent toNative = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(FALoadingNativeActivity.class.getName(), toNative.getComponent().getClassName());
        FALoadingNativeActivity loadingNative =
                Robolectric.buildActivity(FALoadingNativeActivity.class, toNative).setup().get();
        // During setup the native loading screen starts the native ad screen for a result before
        // it opens any link.
        Intent toAd = shadowOf(loadingNative).getNextStartedActivityForResult().intent;
        assertEquals(FANativeActivity.class.getName(), toAd.getComponent().getClassName());
        ActivityController<FANativeActivity> adScreen = Robolectric.buildActivity(FANativeActivity.class, toAd).setup();
        FANativeActivity ad = adScreen.get();
        // The ad screen must show the very NativeAd held by the application's manager, so its
        // headline and body are compared with the views.
        NativeAd nativeAd = app.getNativeAdManager().getNativeAd();
        assertEquals(nativeAd.getHeadline(), ((TextView) ad.findViewById(R.id.ad_headline)).getText().toString());
        assertEquals(nativeAd.getBody(), ((TextView) ad.findViewById(R.id.ad_body)).getText().toString());
        View close = ad.findViewById(R.id.fancyExitAdCRight);
        // The close button appears only after a delay, so it is polled for before being clicked.
        waitUntilShown(close);
        Screens.save(ad, "ads_native");
        close.performClick();
        assertTrue(ad.isFinishing());
        // RESULT_OK is what tells the native loading screen that the ad was closed and the link
        // may open.
        assertEquals(Activity.RESULT_OK, shadowOf(ad).getResultCode());
        // Runs the rest of the ad screen's lifecycle so it does not stay resumed while the loading
        // screen continues.
        adScreen.pause().stop().destroy();

        // Closing the ad opens the link.
        shadowOf(loadingNative).receiveResult(toAd, Activity.RESULT_OK, null);
        opensLinkThenFinishes(loadingNative, link);

        // Both ads are used up: the result screen no longer offers them.
        shadowOf(main).receiveResult(toNative, Activity.RESULT_CANCELED, null);
        // INVISIBLE rather than GONE, so both buttons keep their layout space while no longer
        // being offered.
        assertEquals(View.INVISIBLE, adButton.getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btnIcon).getVisibility());
    }

    @Test
    public void withNoAdLoadedTheAdScreensCloseAndOpenNothing() {
        QRApplication app = (QRApplication) RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Built on a plain FragmentActivity host and left to load while the looper idles, then
        // destroyed so the manager holds no ad when the screens ask it.
        NativeAdManager used = new NativeAdManager(host, QRParam.DALVOMEX_MENU, null);
        ShadowLooper.idleMainLooper();
        used.destroy();
        // Installing the emptied manager on the application is how the ad screens below find it.
        app.setNativeAdManager(used);

        assertClosesAtOnce(FALoadingInterstitialsActivity.class, LINK);
        assertClosesAtOnce(FALoadingNativeActivity.class, LINK);
        // Started with no extras at all, the native ad screen has no ad to show and ends with
        // RESULT_CANCELED.
        FANativeActivity ad = Robolectric.buildActivity(FANativeActivity.class,
                new Intent(app, FANativeActivity.class)).setup().get();
        assertTrue(ad.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ad).getResultCode());
    }

    @Test
    public void linkOfFiveCharactersOrFewerShowsNoAd() {
        QRApplication app = (QRApplication) RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Both managers load while the looper idles and are then installed on the application, so
        // the screens do have ads to show.
        InterstitialAdHelper interstitial = new InterstitialAdHelper(host, QRParam.DALVOMEX_BUTTON, null);
        NativeAdManager nativeAd = new NativeAdManager(host, QRParam.DALVOMEX_MENU, null);
        ShadowLooper.idleMainLooper();
        app.setInterstitialManager(interstitial);
        app.setNativeAdManager(nativeAd);

        // "a.com" has exactly five characters, the upper edge of the short-link rule.
        assertClosesAtOnce(FALoadingInterstitialsActivity.class, "a.com");
        // Idles again so that any posted work that would spend the interstitial has run before
        // isLoaded is checked.
        ShadowLooper.idleMainLooper();
        assertTrue("interstitial not spent", interstitial.isLoaded());
        assertClosesAtOnce(FALoadingNativeActivity.class, "a.com");
        assertTrue(nativeAd.isLoaded());
    }

    /**
     * Builds the screen with the link in WEB_LINK, runs setup, idles once, and then requires that
     * it is finishing and that nothing is in its shadow's started-activity list.
     */
    private static void assertClosesAtOnce(Class<? extends Activity> screen, String link) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("WEB_LINK", link);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.getSimpleName() + " finishes", activity.isFinishing());
        assertNull(screen.getSimpleName() + " starts nothing", shadowOf(activity).getNextStartedActivity());
    }

    /** Waits (bounded) for a view that a background thread reveals through runOnUiThread. */
    /** The loading screen opens the link in a browser, shows its close button, and closes when the browser returns. */
    private static void opensLinkThenFinishes(Activity loading, String link) throws InterruptedException {
        // The first started-for-result intent must be an ACTION_VIEW whose data string is the
        // link.
        Intent browser = shadowOf(loading).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(link, browser.getDataString());
        // The close button with this id is revealed later, so it is polled for before the browser
        // result is delivered.
        waitUntilShown(loading.findViewById(R.id.closeLuckySpinnerButton));
        // The browser's return is what makes the loading screen finish.
        shadowOf(loading).receiveResult(browser, Activity.RESULT_OK, null);
        assertTrue(loading.isFinishing());
    }

    private static void waitUntilShown(View view) throws InterruptedException {
        // Allows up to 50 rounds of 100 ms, about five seconds. Idling after each sleep runs
        // whatever the other thread posted to the main thread.
        for (int i = 0; i < 50 && view.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // Fails here if the view never became visible within the bound.
        assertEquals(View.VISIBLE, view.getVisibility());
    }
}

/*
 * Checks MainFragmentActivity's screen switching: which bar buttons are visible in each state,
 * where Back leads, and that a missing camera permission swaps in the permission screen. Each test
 * builds the activity from the intent MainActivity starts, then clicks bar buttons or sends Back.
 * After each step it idles the main looper so fragment transactions commit, and then reads the
 * fragment in main_view and the visible bar buttons.
 */
package com.dalvomex.qrcode.barcode.scanner.reader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.history.HistoryFragment;
import app.history.QrGeneratorFragment;
import app.history.ScannerLauncherFragment;
import app.history.ScreenCropFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Navigation: the bars of MainFragmentActivity's screen states, its Back rules, and the camera permission check. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavigationTest {

    /**
     * Visible bar buttons, in bar order, in the scanner's home state.
     */
    private static final List<String> HOME = Arrays.asList("btn_help_info", "btn_scanmode_main", "btn_flash_screen",
            "btn_invert_screen", "btn_create_qr", "btn_scanmode_screen");
    /**
     * Visible bar buttons while the history list is shown.
     */
    private static final List<String> HISTORY = Arrays.asList("btn_flash_select", "btn_invert_select",
            "btn_resume_select", "btn_torch_select");

    /**
     * Kept so a test can pause and resume the activity to replay a return from the permission
     * dialog.
     */
    private ActivityController<MainFragmentActivity> controller;
    private MainFragmentActivity main;

    private void start() {
        Screens.addBackCamera();
        Screens.setCameraPermission(true);
        // The launcher only forwards; with permission granted, its next started intent builds
        // MainFragmentActivity.
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        controller = Robolectric.buildActivity(MainFragmentActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        main = controller.get();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Home to history and back, generator to history, then Back from home finishes the activity.
     */
    @Test
    public void eachButtonOpensItsScreenWithTheBarOfItsState() throws Exception {
        start();
        assertTrue(shown() instanceof ScanFragment);
        assertEquals(HOME, bar());
        Screens.save(main, "nav_home");

        click(R.id.btn_invert_screen);
        assertTrue(shown() instanceof HistoryFragment);
        assertEquals(HISTORY, bar());
        Screens.save(main, "nav_history");
        back();
        assertTrue(shown() instanceof ScanFragment);
        assertEquals(HOME, bar());

        click(R.id.btn_create_qr);
        assertTrue(shown() instanceof QrGeneratorFragment);
        // The generator state shows only btn_invert_screen, which leads to history.
        assertEquals(Arrays.asList("btn_invert_screen"), bar());
        // The generator's title panel sits below the action bar, not under it.
        int[] title = new int[2];
        // The title panel's window y must be at least the action bar height, which proves it
        // starts below the bar.
        main.findViewById(R.id.ly_main).getLocationInWindow(title);
        assertTrue(main.findViewById(R.id.ly_main).isShown());
        assertTrue(title[1] >= main.getActionBar().getHeight());
        Screens.save(main, "nav_generator");
        click(R.id.btn_invert_screen);
        assertTrue(shown() instanceof HistoryFragment);
        assertEquals(HISTORY, bar());

        // Back from history reached through the generator still lands on the scanner, and a second
        // Back from there finishes.
        back();
        assertTrue(shown() instanceof ScanFragment);
        assertEquals(HOME, bar());
        assertFalse(main.isFinishing());
        back();
        assertTrue(main.isFinishing());
    }

    /**
     * Back from the generator, the gallery launcher and the crop screen each returns home without
     * finishing the activity.
     */
    @Test
    public void backFromGeneratorAndGalleryScreensReturnsToTheScanner() throws Exception {
        start();
        click(R.id.btn_create_qr);
        back();
        assertTrue(shown() instanceof ScanFragment);
        assertEquals(HOME, bar());

        // Back while the gallery launcher waits for the picker goes home instead of closing the app.
        click(R.id.btn_scanmode_screen);
        assertTrue(shown() instanceof ScannerLauncherFragment);
        // Consumes the picker request, so the one read at the next pick belongs to the second
        // launch.
        shadowOf(main).getNextStartedActivityForResult();
        back();
        assertTrue(shown() instanceof ScanFragment);
        assertFalse(main.isFinishing());

        // Back from the crop screen (state 50) too.
        Bitmap image = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.YELLOW);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/1");
        shadowOf(main.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        click(R.id.btn_scanmode_screen);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // Delivers the picker result with RESULT_OK and the image Uri, as the system would.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        ShadowLooper.idleMainLooper();
        assertTrue(shown() instanceof ScreenCropFragment);
        Screens.save(main, "nav_crop");
        back();
        assertTrue(shown() instanceof ScanFragment);
        assertEquals(HOME, bar());
        assertFalse(main.isFinishing());
    }

    @Test
    public void revokedCameraPermissionShowsPermissionScreenAndGrantingBringsAScanner() throws Exception {
        start();
        Screens.setCameraPermission(false);
        // Pausing and resuming replays a return to the app after the permission was revoked.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(shown() instanceof PermissionFragment);
        // The permission screen itself requests the camera permission.
        assertEquals(android.Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        Screens.save(main, "nav_permission");

        // The user grants it in the system dialog; the screen resumes when the dialog closes.
        Screens.setCameraPermission(true);
        // Another resume, now with the permission granted, swaps in DecoderActivity.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(shown() instanceof DecoderActivity);
        Screens.save(main, "nav_permission_granted");
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_view);
    }

    /**
     * Clicks by view id and idles, so the resulting fragment transaction commits before the next
     * check.
     */
    private void click(int id) {
        main.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Both key-down and key-up are sent, so Back is seen whichever half the activity handles.
     */
    private void back() {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    /** The bar's buttons the user can see, in bar order. */
    private List<String> bar() {
        // Looks up each name's resource id and keeps the name only if a view exists and isShown,
        // which needs the view and all its parents visible; the fixed array sets the order.
        List<String> shown = new ArrayList<>();
        for (String name : new String[] {"btn_help_info", "btn_scanmode_main", "btn_flash_screen", "btn_invert_screen",
                "btn_create_qr", "btn_scanmode_screen", "btn_rescan_screen", "btn_flash_select", "btn_invert_select",
                "btn_resume_select", "btn_torch_select"}) {
            View button = main.findViewById(main.getResources().getIdentifier(name, "id", main.getPackageName()));
            if (button != null && button.isShown()) {
                shown.add(name);
            }
        }
        return shown;
    }
}

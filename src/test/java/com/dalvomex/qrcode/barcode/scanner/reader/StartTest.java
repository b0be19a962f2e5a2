/*
 * Tests how MainActivity routes a launch. With the camera permission granted, Screens.launch()
 * ends on MainFragmentActivity showing ScanFragment, with the stored launch count at 1. With the
 * permission revoked, a second MainActivity start targets PermissionActivity and finishes itself.
 * The permission screen then shows PermissionFragment and the count is 2. The count lives in
 * shared preferences, which last for the whole test, so both launches add to it.
 */
package com.dalvomex.qrcode.barcode.scanner.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start: the launcher counts the launch, gathers consent and opens the screen the camera permission allows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherOpensScannerWithCameraAndPermissionScreenWithout() throws Exception {
        Screens.addBackCamera();
        Screens.setCameraPermission(true);
        Activity scanner = Screens.launch();
        Screens.save(scanner, "start_scanner");
        assertTrue(scanner instanceof MainFragmentActivity);
        assertTrue(shown(scanner) instanceof ScanFragment);
        assertEquals(1, launches(scanner));
        // Consent was gathered and its outcome handed to the application, so ads are on.
        assertTrue(((QRApplication) scanner.getApplication()).isAdEnabled());

        Screens.setCameraPermission(false);
        // Built by hand rather than through Screens.launch(), so the launcher's intent and
        // finishing state can be checked.
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        Activity permission = Robolectric.buildActivity(PermissionActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        Screens.save(permission, "start_permission");
        assertTrue(shown(permission) instanceof PermissionFragment);
        assertEquals(2, launches(permission));
    }

    private static Object shown(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.main_view);
    }

    private static int launches(Activity activity) {
        // A count never written reads as 0.
        return activity.getSharedPreferences("APPDATA", Context.MODE_PRIVATE).getInt("APPCOUNT", 0);
    }
}

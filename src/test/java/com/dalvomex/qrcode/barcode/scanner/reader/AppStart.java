package com.dalvomex.qrcode.barcode.scanner.reader;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app in its host, Robolectric, as a user would (camera permission granted): launches
 * MainActivity, follows it to the screen it opens (with the camera preview running, where it is the
 * scanner), prints that screen and writes a PNG of it.
 * Run it with the README's start command; the test suite does not include it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Screens.addBackCamera();
        Screens.setCameraPermission(!"false".equals(System.getProperty("camera")));
        Activity screen = Screens.launch();
        String shown = screen.getClass().getSimpleName();
        if (screen instanceof FragmentActivity) {
            Fragment fragment = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.main_view);
            if (fragment != null) {
                shown += " showing " + fragment.getClass().getSimpleName();
            }
            if (fragment instanceof CaptureFragment scanner) {
                // A phone creates the preview surface at once; Robolectric leaves that to its caller.
                Screens.createSurface(scanner.getView().findViewById(R.id.preview_view));
                Screens.waitUntil(() -> scanner.getHandler() != null);
            }
        }
        File png = Screens.save(screen, "start");
        System.out.println("Screen: " + shown);
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}

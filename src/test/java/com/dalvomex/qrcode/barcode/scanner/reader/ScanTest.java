/*
 * Robolectric tests that drive the home-screen scanner through the shadow camera. start() launches
 * the app, grants the camera permission and fires surfaceCreated on the preview, then waits until
 * frameRequested() sees a pending one-shot preview callback. Each test then feeds NV21 frames
 * built from a ZXing-encoded BitMatrix. The code is placed at the centre of the viewfinder's
 * framing rect, mapped into picture pixels. The tests then check the screen, the history table or
 * the camera parameters. The helpers read the activity and scanner fields, so start() or an
 * equivalent launch must run first.
 */
package com.dalvomex.qrcode.barcode.scanner.reader;

import android.graphics.Rect;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Camera scan on the home screen: preview frames, decode, result and history, mode, torch, zoom. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {

    private static final String QR_TEXT = "Hello from the camera scan";
    /**
     * The last digit is the EAN-13 check digit of the first twelve: the odd-position digits sum to
     * 17, the even-position ones to 22, and 17 + 3·22 = 83, so the check digit is 10 − 3 = 7; the
     * writer needs a valid checksum.
     */
    private static final String EAN_TEXT = "5901234123457";

    /**
     * Set by start(), or by hand in the pause test, and read by every helper below.
     */
    private FragmentActivity activity;
    private ScanFragment scanner;

    @Test
    public void qrCodeInPreviewIsShownAndSaved() throws Exception {
        start();
        Screens.save(activity, "scan_camera");
        // The stored mode is barcode, so one click switches to QR mode before the QR frame is fed.
        click(R.id.btn_scanmode_main);
        Screens.waitUntil(this::frameRequested);
        frame(code(QR_TEXT, BarcodeFormat.QR_CODE));
        resultShownAndSaved(QR_TEXT);
        Screens.save(activity, "scan_result");
    }

    /** The stored mode (barcode by default) is applied at start: its icon, and only 1D codes decode. */
    @Test
    public void barcodeModeDecodesEan13AndNotQr() throws Exception {
        start();
        assertEquals(R.drawable.btn_barscan_mode, icon(R.id.btn_scanmode_main));
        // A QR frame in barcode mode decodes to nothing, so the scanner asks for another frame and
        // stays on the scan screen.
        frame(code(QR_TEXT, BarcodeFormat.QR_CODE));
        Screens.waitUntil(this::frameRequested);
        assertTrue(shown() instanceof ScanFragment);

        frame(code(EAN_TEXT, BarcodeFormat.EAN_13));
        resultShownAndSaved(EAN_TEXT);
    }

    @Test
    public void frameWithoutCodeWaitsForTheNextFrame() throws Exception {
        start();
        click(R.id.btn_scanmode_main);
        assertEquals(R.drawable.btn_qrscan_mode, icon(R.id.btn_scanmode_main));
        Screens.waitUntil(this::frameRequested);
        frame(null);
        // The preview callback is one-shot: delivering the blank frame consumes it, and it
        // reappears only when the decoder asks again.
        assertFalse(frameRequested());
        Screens.waitUntil(this::frameRequested);
        // Runs any message the blank frame may have posted, so a wrongly shown result or history
        // row would be caught here.
        ShadowLooper.idleMainLooper();
        assertTrue(shown() instanceof ScanFragment);
        assertEquals(0, Screens.historyRows(activity));

        frame(code(QR_TEXT, BarcodeFormat.QR_CODE));
        waitForResult();
    }

    @Test
    public void torchButtonSwitchesFlashMode() throws Exception {
        // Torch is made a supported flash mode, with the flash off, before the app opens the
        // camera; the button is then expected to be visible.
        Camera.Parameters p = Camera.open(0).getParameters();
        shadowOf(p).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_flash_screen).getVisibility());
        click(R.id.btn_flash_screen);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
        assertEquals(R.drawable.btn_flashscreen, icon(R.id.btn_flash_screen));
        Screens.save(activity, "scan_torch_on");
        click(R.id.btn_flash_screen);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());
        assertEquals(R.drawable.btn_scan, icon(R.id.btn_flash_screen));
    }

    @Test
    public void zoomBarZoomsTheCamera() throws Exception {
        Camera.Parameters p = Camera.open(0).getParameters();
        p.set("zoom-supported", "true");
        // With max-zoom 30 the bar's maximum is 27 and the start zoom is 3, so zoom tracks
        // progress + 3: progress 10 gives zoom 13.
        p.set("max-zoom", "30");
        start();
        SeekBar bar = scanner.getView().findViewById(R.id.zoomBar);
        assertEquals(27, bar.getMax());
        Screens.waitUntil(() -> camera().getParameters().getZoom() == 3);
        bar.setProgress(10);
        Screens.waitUntil(() -> camera().getParameters().getZoom() == 13);
    }

    /** Left as the surface comes up: the camera that opens meanwhile is released, and opened again on return. */
    @Test
    public void pausedWhileTheCameraOpensReleasesItUntilResumed() throws Exception {
        Screens.addBackCamera();
        Screens.setCameraPermission(true);
        activity = (FragmentActivity) Screens.launch();
        scanner = (ScanFragment) shown();
        // Capping the fragment at STARTED pauses it before the surface exists, so the camera
        // opened for that surface must be released.
        lifecycle(Lifecycle.State.STARTED);
        Screens.createSurface(scanner.getView().findViewById(R.id.preview_view));
        // Waits for the camera opening to finish; only then do a null handler and a null camera
        // show that it was released.
        Screens.waitUntil(() -> !scanner.cameraInitializing);
        assertNull(scanner.getHandler());
        assertNull(camera());
        lifecycle(Lifecycle.State.RESUMED);
        Screens.waitUntil(this::frameRequested);
    }

    // ---- steps ----

    private void lifecycle(Lifecycle.State state) {
        // commitNow moves the fragment to the capped state at once, so the assertions that follow
        // see it.
        activity.getSupportFragmentManager().beginTransaction().setMaxLifecycle(scanner, state).commitNow();
    }

    /** Launches the app and creates the preview surface, as the phone does, until a frame is requested. */
    private void start() throws Exception {
        Screens.addBackCamera();
        Screens.setCameraPermission(true);
        activity = (FragmentActivity) Screens.launch();
        scanner = (ScanFragment) shown();
        Screens.createSurface(scanner.getView().findViewById(R.id.preview_view));
        Screens.waitUntil(this::frameRequested);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Runs what the click posted on the main thread, such as the icon change or the camera
        // parameter update.
        ShadowLooper.idleMainLooper();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_view);
    }

    private Camera camera() {
        return scanner.getCameraManager().getCamera();
    }

    private int icon(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** True while the scanner has asked the camera for a frame and not yet got it. */
    private boolean frameRequested() {
        // Before the camera opens, or after it is released, these are null and no frame can be
        // pending.
        if (scanner.getCameraManager() == null || camera() == null || scanner.getHandler() == null) {
            return false;
        }
        // The private field names are read by reflection; renaming them in the camera manager or
        // in the shadow breaks this check.
        Object callback = ReflectionHelpers.getField(scanner.getCameraManager(), "previewCallback");
        Object cameraCallback = ReflectionHelpers.getField(shadowOf(camera()), "previewCallback");
        // A pending request needs both the callback registered on the camera and a handler in the
        // manager's callback to send the frame to.
        return cameraCallback != null && ReflectionHelpers.getField(callback, "handler") != null;
    }

    private void waitForResult() throws InterruptedException {
        Screens.waitUntil(() -> shown() instanceof QrResultFragment);
    }

    /** The result screen shows the decoded text, and the scan is saved to history once. */
    private void resultShownAndSaved(String text) throws InterruptedException {
        waitForResult();
        assertEquals(text, ((TextView) shown().getView().findViewById(R.id.txtContent)).getText().toString());
        // Waits for the save to reach the table, then asserts exactly one row, so a scan saved
        // twice would show as 2.
        Screens.waitUntil(() -> Screens.historyRows(activity) > 0);
        assertEquals(1, Screens.historyRows(activity));
    }

    // ---- frames ----

    /** An NV21 preview frame, white, holding the code centred in the frame the viewfinder draws. */
    private void frame(BitMatrix code) {
        Rect r = drawnFrameInPicture();
        android.graphics.Point size = scanner.getCameraManager().getConfigManager().getPreviewSize();
        shadowOf(camera()).invokePreviewCallback(Screens.previewFrame(size, code, r.centerX(), r.centerY()));
    }

    /**
     * The viewfinder's frame in picture pixels, through where the preview view sits and its size.
     * In portrait the picture is turned: its x runs down the screen and its y across.
     */
    private Rect drawnFrameInPicture() {
        View preview = scanner.getView().findViewById(R.id.preview_view);
        View finder = scanner.getView().findViewById(R.id.viewfinder_view);
        Rect f = new Rect(scanner.getCameraManager().getFramingRect());
        // The framing rect is given in the viewfinder's coordinates; this shift puts it in the
        // preview view's coordinates.
        f.offset(finder.getLeft() - preview.getLeft(), finder.getTop() - preview.getTop());
        android.graphics.Point size = scanner.getCameraManager().getConfigManager().getPreviewSize();
        // For example, with a preview view of 720×1280 and a 1280×720 picture, a top of 400 gives
        // x = 400·1280/1280 = 400. A left of 60 gives y = 60·720/720 = 60. Integer division
        // truncates.
        return new Rect(f.top * size.x / preview.getHeight(), f.left * size.y / preview.getWidth(),
                f.bottom * size.x / preview.getHeight(), f.right * size.y / preview.getWidth());
    }

    /** A code as large as the drawn frame, with a quiet zone of one module. */
    private BitMatrix code(String text, BarcodeFormat format) throws Exception {
        Rect r = drawnFrameInPicture();
        // The shorter side keeps the code inside the frame. A 500×400 frame gives a side of 400.
        int side = Math.min(r.width(), r.height());
        // QR codes are square; 1D codes get half the height, so a side of 400 asks for a 400×200
        // EAN-13.
        return new MultiFormatWriter().encode(text, format, side, format == BarcodeFormat.QR_CODE ? side : side / 2,
                Collections.singletonMap(EncodeHintType.MARGIN, 1));
    }
}

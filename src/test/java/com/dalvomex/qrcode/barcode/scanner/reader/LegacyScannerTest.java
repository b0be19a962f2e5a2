package com.dalvomex.qrcode.barcode.scanner.reader;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;



import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older scanner: PermissionActivity asks for the camera, then DecoderActivity scans. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LegacyScannerTest {

    private static final String QR_TEXT = "https://example.com/legacy";

    private ActivityController<PermissionActivity> controller;
    private PermissionActivity activity;

    /** The screen is as wide as the camera picture is high, and taller than it is wide. */
    @Test
    @Config(qualifiers = "w240dp-h640dp-xhdpi")
    public void grantingCameraShowsDecoderWhichScansToResultAndHistory() throws Exception {
        start();
        answer(true);
        assertTrue(shown() instanceof DecoderActivity);
        DecoderActivity decoder = (DecoderActivity) shown();

        // The user leaves as the surface comes up: the camera that opens meanwhile is released,
        // and opened again on return.
        controller.pause();
        Screens.createSurface(decoder.getView().findViewById(R.id.preview_view));
        Screens.waitUntil(() -> !(Boolean) ReflectionHelpers.getField(decoder, "cameraInitialFlag"));
        assertNull(decoder.getHandler());
        assertNull(decoder.getCameraManager().getCamera());
        controller.resume();
        Screens.waitUntil(() -> decoder.getHandler() != null && decoder.getCameraManager().getCamera() != null);
        Screens.save(activity, "legacy_scanner");

        // The preview keeps the picture's shape (turned upright).
        Point size = decoder.getCameraManager().getConfigManager().getPreviewSize();
        ViewGroup.LayoutParams shape = decoder.getView().findViewById(R.id.preview_view).getLayoutParams();
        assertEquals(size.y / (double) size.x, shape.width / (double) shape.height, 0.01);

        Rect r = decoder.getCameraManager().getFramingRectInPreview();
        int side = Math.min(r.width(), r.height()) - 20;
        BitMatrix code = new QRCodeWriter().encode(QR_TEXT, BarcodeFormat.QR_CODE, side, side);
        // On a portrait surface the scan rect is read rotated: its x and y swap in the frame.
        byte[] nv21 = Screens.previewFrame(size, code, r.centerY(), r.centerX());
        Camera camera = decoder.getCameraManager().getCamera();
        Screens.waitUntil(() -> {
            shadowOf(camera).invokePreviewCallback(nv21);
            return shown() instanceof QrResultFragment;
        });
        Screens.save(activity, "legacy_result");
        assertEquals(QR_TEXT, ((TextView) shown().getView().findViewById(R.id.txtContent)).getText().toString());
        Screens.waitUntil(() -> Screens.historyRows(activity) == 1);
    }

    /** The fragment asks once; a refusal shows the message, and its button closes the screen. */
    @Test
    public void refusingCameraShowsMessageAndCloses() throws Exception {
        start();
        answer(false);
        assertTrue(shown() instanceof PermissionFragment);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.msg_no_camera_permission), shadowOf(dialog).getMessage().toString());
        assertFalse(activity.isFinishing());
        Screens.save(activity, "legacy_permission");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    // ---- steps ----

    /** Launches MainActivity without camera permission and follows it to PermissionActivity. */
    private void start() {
        Screens.addBackCamera();
        Screens.setCameraPermission(false);
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), next.getComponent().getClassName());
        controller = Robolectric.buildActivity(PermissionActivity.class, next).setup();
        ShadowLooper.idleMainLooper();
        activity = controller.get();
        assertTrue(shown() instanceof PermissionFragment);
    }

    /** The user answers the system dialog: it closes and the result is delivered as the framework does. */
    private void answer(boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {android.Manifest.permission.CAMERA}, request.requestedPermissions);
        Screens.setCameraPermission(grant);
        controller.pause();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        controller.resume();
        ShadowLooper.idleMainLooper();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_view);
    }
}

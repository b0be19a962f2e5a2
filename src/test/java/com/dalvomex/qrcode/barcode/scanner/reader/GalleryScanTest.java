package com.dalvomex.qrcode.barcode.scanner.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import app.history.ScannerLauncherFragment;
import app.history.ScreenCropFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Gallery scan: gallery button, image picker, crop screen (drag, pinch, capture), decode, result. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryScanTest {

    private static final Uri IMAGE = Uri.parse("content://media/external/images/media/7");

    private FragmentActivity activity;

    @Before
    public void start() {
        Screens.addBackCamera();
        Screens.setCameraPermission(true);
        activity = (FragmentActivity) Screens.launch();
    }

    @Test
    public void pickedQrImageIsDecodedAndShown() throws Exception {
        ShadowActivity.IntentForResult pick = openPicker();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertTrue(shown() instanceof ScannerLauncherFragment);
        Screens.save(activity, "gallery_launcher");

        pickImage(pick, code("https://example.com/gallery", BarcodeFormat.QR_CODE, 300, 300, false));
        assertTrue(shown() instanceof ScreenCropFragment);
        Screens.save(activity, "gallery_crop");
        for (int id : new int[]{R.id.main_view, R.id.imageScale_capturefragment, R.id.ImageMask_handycaptureFragment}) {
            int[] l = new int[2]; View v = activity.findViewById(id); v.getLocationInWindow(l);
            System.out.println("PROBEG " + id + " at " + l[0] + "," + l[1] + " " + v.getWidth() + "x" + v.getHeight());
        }
        ImageMask mk = activity.findViewById(R.id.ImageMask_handycaptureFragment);
        System.out.println("PROBEG mask " + mk.left + "," + mk.top + "," + mk.right + "," + mk.bottom + " decor " + activity.getWindow().getDecorView().getHeight());

        drag(0, 200);
        Screens.save(activity, "gallery_crop_dragged");
        capture();
        waitFor(QrResultFragment.class);
        Screens.save(activity, "gallery_result");
        TextView content = shown().getView().findViewById(R.id.txtContent);
        assertEquals("https://example.com/gallery", content.getText().toString());
    }

    // ---- user steps ----

    private ShadowActivity.IntentForResult openPicker() {
        activity.findViewById(R.id.btn_scanmode_screen).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no picker started", pick);
        return pick;
    }

    private void pickImage(ShadowActivity.IntentForResult pick, byte[] png) {
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(IMAGE,
                () -> new ByteArrayInputStream(png));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(IMAGE));
        ShadowLooper.idleMainLooper();
    }

    private View image() {
        return activity.findViewById(R.id.imageScale_capturefragment);
    }

    private void drag(float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = image().getWidth() / 2f, y = image().getHeight() / 3f;
        touch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        touch(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        touch(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        touch(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    private void touch(MotionEvent event) {
        image().dispatchTouchEvent(event);
        event.recycle();
        ShadowLooper.idleMainLooper();
    }

    private void capture() {
        activity.findViewById(R.id.Button_capture).performClick();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_view);
    }

    /** Waits for the decode thread: until the screen shows type, or a dialog opens. */
    private void waitFor(Class<?> type) throws InterruptedException {
        for (int i = 0; i < 200 && !type.isInstance(shown()) && ShadowDialog.getLatestDialog() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        assertTrue("screen is " + shown(), type.isInstance(shown()));
    }

    private String dialogMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** A PNG of a code made with ZXing; inverted gives light modules on a dark ground. */
    private static byte[] code(String text, BarcodeFormat format, int w, int h, boolean inverted) throws Exception {
        BitMatrix m = new MultiFormatWriter().encode(text, format, w, h);
        Bitmap bitmap = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                bitmap.setPixel(x, y, m.get(x, y) != inverted ? Color.BLACK : Color.WHITE);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}

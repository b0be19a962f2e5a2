/*
 * Walks the gallery scan as a user would. The gallery button starts an image picker for a result,
 * and the test answers it with a PNG made with ZXing and served from a registered content URI. The
 * crop fragment shows the image, and touches sent to the image view drag or pinch it under the
 * frame that the mask draws. The capture button decodes on another thread, which ends in the
 * result fragment or in an alert dialog. Each step idles the main looper, and settle() polls for
 * the decode. The launched activity set in @Before and ShadowDialog's latest dialog are the shared
 * state; dialogs are reset so that each check sees only new ones.
 */
package com.dalvomex.qrcode.barcode.scanner.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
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
import java.util.Collections;

import app.history.ScannerLauncherFragment;
import app.history.ScreenCropFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Gallery scan: gallery button, image picker, crop screen (drag, pinch, capture), decode, result. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryScanTest {

    /**
     * The picker's answer always points at this URI, and pickImage registers the bytes that a read
     * of it returns.
     */
    private static final Uri IMAGE = Uri.parse("content://media/external/images/media/7");

    private FragmentActivity activity;

    @Before
    public void start() {
        Screens.addBackCamera();
        Screens.setCameraPermission(true);
        activity = (FragmentActivity) Screens.launch();
        // Clears dialogs left from launch, so settle() and dialogMessage() react only to dialogs
        // the test itself causes.
        ShadowDialog.reset();
    }

    /** A screen whose crop box has odd sides (577 x 649 pixels). */
    @Test
    @Config(qualifiers = "w361dp-h640dp-xhdpi")
    public void pickedQrImageIsDecodedAndShown() throws Exception {
        ShadowActivity.IntentForResult pick = openPicker();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertTrue(shown() instanceof ScannerLauncherFragment);
        Screens.save(activity, "gallery_launcher");

        // A 540 px QR code with a one-module margin. In the odd-sided crop box it nearly fills the
        // frame, so any offset in the crop loses part of it.
        pickImage(pick, code("https://example.com/gallery", BarcodeFormat.QR_CODE, 540, false));
        assertTrue(shown() instanceof ScreenCropFragment);
        Screens.save(activity, "gallery_crop");

        // The user moves the code to the middle of the frame drawn on screen; the code nearly
        // fills the frame, so Scan decodes it only if the crop takes what the frame shows.
        PointF from = imageCentre(), to = frameCentre();
        // Dragging by the difference between the two centres moves the image centre onto the frame
        // centre.
        drag(from, to.x - from.x, to.y - from.y);
        Screens.save(activity, "gallery_crop_placed");
        // The click returns before decoding finishes, so waitFor polls for the result screen.
        capture();
        waitFor(QrResultFragment.class);
        Screens.save(activity, "gallery_result");
        assertEquals("https://example.com/gallery", resultText());
    }

    @Test
    public void pinchShrinksALargeImageIntoTheFrame() throws Exception {
        // At 1100 px the code is larger than the frame, so after centring, the crop holds only
        // part of it and the first capture fails.
        pickImage(openPicker(), code("PINCH-ZOOM-1234", BarcodeFormat.QR_CODE, 1100, false));
        PointF from = imageCentre(), to = frameCentre();
        drag(from, to.x - from.x, to.y - from.y);
        capture();
        assertEquals(activity.getString(R.string.error_decoding_image), dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        ShadowDialog.reset();

        // The fingers go from 400 to 200 px apart, halving their distance, which shrinks the image
        // so the whole code fits in the frame.
        pinch(to, 400, 200);
        Screens.save(activity, "gallery_pinched");
        capture();
        waitFor(QrResultFragment.class);
        assertEquals("PINCH-ZOOM-1234", resultText());
    }

    @Test
    public void decodeFallsBackToOtherFormatsAndInvertedImagesThenReportsNoCode() throws Exception {
        // No code at all: every pass fails and the error dialog shows; the crop screen stays.
        pickPlaceCapture(blank());
        assertEquals(activity.getString(R.string.error_decoding_image), dialogMessage());
        assertTrue(shown() instanceof ScreenCropFragment);
        Screens.save(activity, "gallery_no_code");
        ShadowDialog.getLatestDialog().dismiss();
        ShadowDialog.reset();
        // Going home returns to the scanner, so the next pickPlaceCapture starts again from the
        // gallery button.
        activity.findViewById(R.id.Button_home).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown() instanceof ScanFragment);

        // A 1D barcode: only the upright all-formats pass reads it.
        pickPlaceCapture(code("CODE128-4711", BarcodeFormat.CODE_128, 420, false));
        waitFor(QrResultFragment.class);
        assertEquals("CODE128-4711", resultText());

        // Light modules on a dark ground: only the inverted pass reads it.
        pickPlaceCapture(code("INVERTED-QR", BarcodeFormat.QR_CODE, 420, true));
        waitFor(QrResultFragment.class);
        assertEquals("INVERTED-QR", resultText());
    }

    @Test
    public void pickerCancelNoDataAndUnreadableImageEndOnTheScanner() throws Exception {
        // SDK 35: the picker opens at once, even with the storage permission refused.
        shadowOf(activity.getApplication()).denyPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowActivity.IntentForResult pick = openPicker();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertTrue(shown() instanceof ScanFragment);

        // RESULT_OK with no data intent must also fall back to the scanner, without any dialog.
        shadowOf(activity).receiveResult(openPicker().intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertTrue(shown() instanceof ScanFragment);
        assertNull(ShadowDialog.getLatestDialog());

        // Bytes that are not an image fail to load, so the crop screen never shows and a
        // load-failure dialog appears instead.
        pickImage(openPicker(), "not an image".getBytes("UTF-8"));
        assertTrue(shown() instanceof ScanFragment);
        assertEquals(activity.getString(R.string.failed_load_image_hint), dialogMessage());
    }

    // ---- user steps ----

    private ShadowActivity.IntentForResult openPicker() {
        // btn_scanmode_screen is the scanner's gallery button.
        activity.findViewById(R.id.btn_scanmode_screen).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no picker started", pick);
        return pick;
    }

    private void pickImage(ShadowActivity.IntentForResult pick, byte[] png) {
        // The supplier makes a new stream on every open, so the image can be read more than once.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(IMAGE,
                () -> new ByteArrayInputStream(png));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(IMAGE));
        ShadowLooper.idleMainLooper();
    }

    private void pickPlaceCapture(byte[] png) throws Exception {
        pickImage(openPicker(), png);
        assertTrue(shown() instanceof ScreenCropFragment);
        PointF from = imageCentre(), to = frameCentre();
        drag(from, to.x - from.x, to.y - from.y);
        capture();
    }

    private ImageScale image() {
        return activity.findViewById(R.id.imageScale_capturefragment);
    }

    /** Centre of the picked image, in the image view's coordinates. */
    private PointF imageCentre() {
        // Takes the bitmap's centre in bitmap pixels and maps it through the view's matrix. For a
        // 540 px bitmap, (270, 270) becomes wherever the current scale and offset place it in the
        // view.
        float[] p = {image().getmBitmap().getWidth() / 2f, image().getmBitmap().getHeight() / 2f};
        image().getmMatrix().mapPoints(p);
        return new PointF(p[0], p[1]);
    }

    /** Centre of the frame the mask draws, in the image view's coordinates. */
    private PointF frameCentre() {
        ImageMask mask = activity.findViewById(R.id.ImageMask_handycaptureFragment);
        // The mask's left, right, top and bottom are in its own coordinates. Adding the difference
        // of the two window positions moves them into the image view's coordinates: with the mask
        // at window y 100 and the image at y 50, 50 is added to the frame's centre y.
        int[] m = new int[2], i = new int[2];
        mask.getLocationInWindow(m);
        image().getLocationInWindow(i);
        return new PointF(m[0] - i[0] + (mask.left + mask.right) / 2f, m[1] - i[1] + (mask.top + mask.bottom) / 2f);
    }

    private void drag(PointF at, float dx, float dy) {
        // A down, two moves 50 ms apart (halfway, then at the end) and an up at the end, so the
        // view sees a gradual drag rather than a jump.
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        touch(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, at.x + dx / 2, at.y + dy / 2, 0));
        touch(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, at.x + dx, at.y + dy, 0));
        touch(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, at.x + dx, at.y + dy, 0));
    }

    /** Two fingers around centre, from spread apart to end apart (horizontally). */
    private void pinch(PointF centre, float spread, float end) {
        long t = SystemClock.uptimeMillis();
        touch(fingers(t, MotionEvent.ACTION_DOWN, centre, spread, 1));
        // The second finger's down puts pointer index 1 into the action bits, as Android does for
        // ACTION_POINTER_DOWN.
        touch(fingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), centre, spread, 2));
        // A midway step: for 400 to 200 this places the fingers 300 px apart before the final 200.
        touch(fingers(t, MotionEvent.ACTION_MOVE, centre, (spread + end) / 2, 2));
        touch(fingers(t, MotionEvent.ACTION_MOVE, centre, end, 2));
        // The second finger lifts first with a two-pointer event, then the first finger ends the
        // gesture alone.
        touch(fingers(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), centre, end, 2));
        touch(fingers(t, MotionEvent.ACTION_UP, centre, end, 1));
    }

    /**
     * Places pointer 0 at half the distance left of centre and pointer 1 half to the right, both
     * at the centre's y. With a count of 1 only the left finger is present. Every event carries
     * event time t + 50, with zero meta, button, device, edge, source and flag values and a
     * precision of 1.
     */
    private static MotionEvent fingers(long t, int action, PointF centre, float apart, int count) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int k = 0; k < count; k++) {
            props[k] = new MotionEvent.PointerProperties();
            props[k].id = k;
            props[k].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[k] = new MotionEvent.PointerCoords();
            coords[k].x = centre.x + (k == 0 ? -apart / 2 : apart / 2);
            coords[k].y = centre.y;
        }
        return MotionEvent.obtain(t, t + 50, action, count, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    private void touch(MotionEvent event) {
        image().dispatchTouchEvent(event);
        // The event is recycled only after dispatch, returning it to MotionEvent's pool.
        event.recycle();
        ShadowLooper.idleMainLooper();
    }

    private void capture() {
        activity.findViewById(R.id.Button_capture).performClick();
    }

    private String resultText() {
        return ((TextView) shown().getView().findViewById(R.id.txtContent)).getText().toString();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_view);
    }

    /** Waits for the decode thread: until the result screen shows or a dialog opens. */
    private void settle() throws InterruptedException {
        // Up to 200 rounds of 50 ms, about ten seconds. It stops as soon as the result fragment
        // shows or any dialog exists, then idles once more to run what the decode posted last.
        for (int i = 0; i < 200 && !(shown() instanceof QrResultFragment) && ShadowDialog.getLatestDialog() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    private void waitFor(Class<?> type) throws InterruptedException {
        settle();
        assertTrue("screen is " + shown(), type.isInstance(shown()));
    }

    private String dialogMessage() throws InterruptedException {
        settle();
        // The error is an AlertDialog, whose text sits in the platform's android.R.id.message
        // view.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static byte[] blank() throws Exception {
        // An empty text with a null format gives an all-white 400 x 400 image.
        return code("", null, 400, false);
    }

    /** A PNG of a code made with ZXing (format null: a plain white image); inverted gives light modules on a dark ground. */
    private static byte[] code(String text, BarcodeFormat format, int size, boolean inverted) throws Exception {
        boolean qr = format == BarcodeFormat.QR_CODE;
        // QR codes are square with a one-module margin. Other formats are size wide and size/3
        // high with default hints, and a null format uses a new BitMatrix with no bits set.
        BitMatrix m = format == null ? new BitMatrix(size) : new MultiFormatWriter().encode(text, format, size,
                qr ? size : size / 3, qr ? Collections.singletonMap(EncodeHintType.MARGIN, 1) : null);
        Bitmap bitmap = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                // The != acts as exclusive or: a set module is black and an unset one white,
                // unless inverted swaps them.
                bitmap.setPixel(x, y, m.get(x, y) != inverted ? Color.BLACK : Color.WHITE);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument does not change the pixels.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}

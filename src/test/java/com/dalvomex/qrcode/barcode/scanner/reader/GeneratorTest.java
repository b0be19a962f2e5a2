/*
 * Opens the generator fragment from the home screen's create button before each test, then drives
 * its input dialogs. Each type button opens a dialog; the test types into its fields and clicks
 * the share-id button to create a code. The generator writes a PNG with a fixed name per type into
 * the external cache directory, and the test decodes that file with ZXing to check both text and
 * format. Because names are fixed, each decode reads the file from the latest create of that type.
 * Other checks cover the share chooser's file-provider URI, the app picker for app links, error
 * alerts for bad input, Wi-Fi escaping and the barcode format fallback.
 */
package com.dalvomex.qrcode.barcode.scanner.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import app.history.QrGeneratorFragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The code generator, from the create button of the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GeneratorTest {

    private Activity activity;

    @Before
    public void openGenerator() {
        Screens.addBackCamera();
        Screens.setCameraPermission(true);
        activity = Screens.launch();
        // Every test starts from the generator screen; this assertion stops a test early if the
        // create button no longer leads there.
        activity.findViewById(R.id.btn_create_qr).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.main_view) instanceof QrGeneratorFragment);
    }

    @Test
    public void createsDecodableCodesAndSharesThem() throws Exception {
        Screens.save(activity, "gen_screen");

        Dialog input = open(R.id.textbarcode);
        type(input, R.id.qrText, "Hello generator 42");
        Screens.save(input.getWindow(), "gen_text_dialog");
        Dialog shown = create(input);
        Screens.save(shown.getWindow(), "gen_text_result");
        assertEquals("Hello generator 42", decode("TEXTQR.png", BarcodeFormat.QR_CODE));
        // On the result dialog, the same share id is the share button rather than Create.
        shown.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the SEND intent in EXTRA_INTENT, and the image travels as a content
        // URI in EXTRA_STREAM.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(activity.getPackageName() + ".fileprovider", uri.getAuthority());
        assertEquals("image/png", send.getType());
        // Querying the URI must report the cache file's name and byte length, which ties the
        // shared URI to the file that was just written.
        try (Cursor c = activity.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("TEXTQR.png", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(bytes("TEXTQR.png").length, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }

        input = open(R.id.urlbarcode);
        type(input, R.id.qrText, "https://example.org/path?q=1");
        create(input);
        assertEquals("https://example.org/path?q=1", decode("URLQR.png", BarcodeFormat.QR_CODE));

        input = open(R.id.wifibarcode);
        type(input, R.id.ssid, "HomeNet");
        type(input, R.id.password, "s3cret");
        Screens.save(input.getWindow(), "gen_wifi_dialog");
        create(input);
        // With the encryption spinner left at its default, the payload carries T:WPA2.
        assertEquals("WIFI:S:HomeNet;T:WPA2;P:s3cret;", decode("WIFIQR.png", BarcodeFormat.QR_CODE));

        // App link: the picker lists a launchable app; picking it returns its package.
        ResolveInfo notes = new ResolveInfo();
        notes.activityInfo = new ActivityInfo();
        notes.activityInfo.packageName = "org.example.notes";
        notes.activityInfo.name = "org.example.notes.Main";
        notes.nonLocalizedLabel = "Notes";
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launcher, notes);
        activity.findViewById(R.id.appbarcode).performClick();
        ShadowLooper.idleMainLooper();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AppPickerActivity.class.getName(), pick.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(AppPickerActivity.class, pick).setup().get();
        // The picker's content view has the list as its first child.
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A row matches when its text ends with the package name; if several match, the last
            // one is kept.
            if (list.getAdapter().getItem(i).toString().endsWith("org.example.notes")) {
                row = i;
            }
        }
        assertTrue("picker lists the app", row >= 0);
        Screens.save(picker, "gen_app_picker");
        list.performItemClick(null, row, row);
        assertTrue(picker.isFinishing());
        // The picker's own result code and intent are forwarded to the generator as its activity
        // result.
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ShadowLooper.idleMainLooper();
        Dialog appDialog = ShadowDialog.getLatestDialog();
        Screens.save(appDialog.getWindow(), "gen_app_dialog");
        // Opening the app dialog already wrote APPQR.png. The file is then deleted so the next
        // decode shows that Create writes it again.
        assertEquals("market://details?id=org.example.notes", decode("APPQR.png", BarcodeFormat.QR_CODE));
        cacheFile("APPQR.png").delete();
        create(appDialog);
        assertEquals("market://details?id=org.example.notes", decode("APPQR.png", BarcodeFormat.QR_CODE));

        // The barcode dialog writes URLQR.png, the same name as the URL dialog, and the format
        // follows from the input.
        input = open(R.id.imagebarcode);
        type(input, R.id.qrText, "5901234123457");
        create(input);
        // The test expects EAN-13 for this 13-digit number; compare the EAN-8 and Code 128 cases
        // further down.
        assertEquals("5901234123457", decode("URLQR.png", BarcodeFormat.EAN_13));
        type(input, R.id.qrText, "Parcel");
        create(input);
        assertEquals("Parcel", decode("URLQR.png", BarcodeFormat.CODE_128));
    }

    @Test
    public void badInputShowsItsError() {
        Dialog input = open(R.id.textbarcode);
        assertError(input, R.string.error_empty_qr);

        input = open(R.id.wifibarcode);
        type(input, R.id.password, "s3cret");
        // With the SSID empty, that error is reported first even though a password is given; once
        // the SSID is filled, the empty password is reported.
        assertError(input, R.string.error_wifi_empty_ssid);
        type(input, R.id.ssid, "HomeNet");
        type(input, R.id.password, "");
        assertError(input, R.string.error_wifi_empty_password);

        input = open(R.id.imagebarcode);
        type(input, R.id.qrText, "Größe €");
        // Text that none of the barcode formats accept gives an error and leaves no URLQR.png
        // behind.
        assertError(input, R.string.error_wrong_barcode_string);
        assertFalse(cacheFile("URLQR.png").exists());
    }

    @Test
    public void inputRulesShapeTheCode() throws Exception {
        // Text beyond Latin-1 is encoded as UTF-8 and comes back whole.
        create(typed(open(R.id.textbarcode), R.id.qrText, "QR コード ✓"));
        assertEquals("QR コード ✓", decode("TEXTQR.png", BarcodeFormat.QR_CODE));

        // An open network needs no password and carries no type.
        Dialog wifi = typed(open(R.id.wifibarcode), R.id.ssid, "Cafe");
        ((Spinner) wifi.findViewById(R.id.encryption)).setSelection(2);
        create(wifi);
        assertEquals("WIFI:S:Cafe;", decode("WIFIQR.png", BarcodeFormat.QR_CODE));
        ((Spinner) wifi.findViewById(R.id.encryption)).setSelection(1);
        // Selection index 1 gives T:WEP, and the password appears after it.
        create(typed(wifi, R.id.password, "k3y"));
        assertEquals("WIFI:S:Cafe;T:WEP;P:k3y;", decode("WIFIQR.png", BarcodeFormat.QR_CODE));
        // A ';', ':' or backslash in the name or password is escaped, so a scanner reads it whole.
        create(typed(typed(wifi, R.id.ssid, "Cafe;1"), R.id.password, "a:b\\c"));
        assertEquals("WIFI:S:Cafe\\;1;T:WEP;P:a\\:b\\\\c;", decode("WIFIQR.png", BarcodeFormat.QR_CODE));

        // EAN-8 is tried first; a 13-digit number with a wrong check digit falls to Code 128.
        Dialog bar = typed(open(R.id.imagebarcode), R.id.qrText, "96385074");
        create(bar);
        assertEquals("96385074", decode("URLQR.png", BarcodeFormat.EAN_8));
        // The last digit differs from the 13-digit number above, so EAN-13 is not used and Code
        // 128 takes it.
        create(typed(bar, R.id.qrText, "5901234123458"));
        assertEquals("5901234123458", decode("URLQR.png", BarcodeFormat.CODE_128));

        // Cancelling the app picker opens no dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.appbarcode).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    /**
     * Clicks a type button, idles, and returns the dialog that just opened, which must be showing.
     */
    private Dialog open(int button) {
        activity.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void type(Dialog dialog, int field, String text) {
        ((EditText) dialog.findViewById(field)).setText(text);
    }

    /**
     * Returns the same dialog so that typing and creating can be chained.
     */
    private static Dialog typed(Dialog dialog, int field, String text) {
        type(dialog, field, text);
        return dialog;
    }

    /** Clicks Create (the "share" id) and returns the result dialog it shows. */
    private Dialog create(Dialog input) {
        input.findViewById(R.id.share).performClick();
        ShadowLooper.idleMainLooper();
        Dialog shown = ShadowDialog.getLatestDialog();
        // The result must be a new dialog containing the code image. It is dismissed so that later
        // opens and alerts are the latest dialog.
        assertNotSame(input, shown);
        assertTrue(shown.isShowing());
        assertNotNull(shown.findViewById(R.id.qrImage));
        shown.dismiss();
        return shown;
    }

    private void assertError(Dialog input, int message) {
        // Capturing the previous alert stops a stale one from passing. The positive button must
        // close only the alert, leaving the input dialog open for correction.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        input.findViewById(R.id.share).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(before, alert);
        assertTrue(alert.isShowing());
        assertEquals(activity.getString(message), shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(alert.isShowing());
        assertTrue(input.isShowing());
    }

    private File cacheFile(String name) {
        return new File(activity.getExternalCacheDir(), name);
    }

    private byte[] bytes(String name) throws Exception {
        return java.nio.file.Files.readAllBytes(cacheFile(name).toPath());
    }

    /** Decodes the PNG the generator wrote, expecting the given format. */
    private String decode(String name, BarcodeFormat format) throws Exception {
        // The file is read once for the data and once for the length. MultiFormatReader with no
        // hints tries all formats, so the format it reports is the one checked.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes(name), 0, bytes(name).length);
        assertNotNull(name + " is a PNG", bitmap);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))));
        assertEquals(format, result.getBarcodeFormat());
        return result.getText();
    }
}

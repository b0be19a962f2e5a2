/*
 * Tests the result screen, QrResultFragment, by handing ScanFragment.showResult a zxing Result
 * directly, with no camera frames. Helpers launch MainFragmentActivity once per test, show a
 * result, and read its type, content and action labels. They then click its buttons, pop the
 * intent that was started, and go back to the scanner. History writes run in the background and
 * are polled, and the review count is read from shared preferences under a per-day key. One test
 * switches the locale to check the Taiwan search domain and the SMS link warning.
 */
package com.dalvomex.qrcode.barcode.scanner.reader;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.content.ContentValues;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Intents.Insert;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import app.history.HistoryDatabase;
import app.history.HistoryFragment;

import static com.google.zxing.BarcodeFormat.QR_CODE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The result screen, reached as a camera scan ends: ScanFragment.showResult. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultScreenTest {

    /**
     * Launched lazily by the first scan call, then reused for later scans within a test.
     */
    private MainFragmentActivity main;
    /**
     * Content text of the last result shown through action, kept for checks after the screen is
     * left.
     */
    private String content;

    @Before
    public void camera() {
        // Both must be set before launch, so the scanner whose showResult is called is the first
        // screen.
        Screens.addBackCamera();
        Screens.setCameraPermission(true);
    }

    /**
     * One URL scan taken through opening, copying, sharing, history, the review count, and Back
     * from both origins.
     */
    @Test
    public void resultScreenShowsTheScanAndItsButtonsWork() throws Exception {
        String url = "https://example.com/menu?day=1";
        View screen = scan(url, QR_CODE);
        assertEquals("URI", text(screen, R.id.txtType));
        assertEquals(url, text(screen, R.id.txtContent));
        assertEquals(main.getString(R.string.open_link), text(screen, R.id.lblAction));
        Screens.save(main, "result_url");

        // The action area starts ACTION_VIEW with the scanned URL as data.
        screen.findViewById(R.id.layoutAction).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(url, open.getDataString());

        screen.findViewById(R.id.btnCopy).performClick();
        assertEquals(url, clipboard());

        // Share: a preview dialog, then URIQR.png in the external cache, offered through the FileProvider.
        screen.findViewById(R.id.btnShare).performClick();
        // The preview dialog's share button writes the PNG and starts a chooser that wraps the
        // send intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnShareQR).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri png = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(main.getPackageName() + ".fileprovider", png.getAuthority());
        assertEquals("URIQR.png", png.getLastPathSegment());
        // Decoding the saved image must give back the URL, so the shared QR encodes the scan.
        assertEquals(url, decode(new File(main.getExternalCacheDir(), "URIQR.png")));

        // The scan went to history and today's review was requested.
        waitFor(() -> new HistoryDatabase(main).existsText(url));
        // One request is recorded for today under APPREVIEWRATING.
        assertEquals(1, reviewPrefs().getInt(todayKey(), 0));

        // Back returns to the scanner; from history, back returns to history.
        screen.findViewById(R.id.btnBack).performClick();
        settle();
        assertTrue(current() instanceof ScanFragment);
        main.findViewById(R.id.btn_invert_screen).performClick();
        settle();
        ListView list = current().getView().findViewById(R.id.history_list);
        // The list loads in the background; firstRow skips the day header and returns the first
        // real row.
        waitFor(() -> firstRow(list) != null);
        firstRow(list).findViewById(R.id.preview).performClick();
        settle();
        assertEquals(url, text(current().getView(), R.id.txtContent));
        // Back from a result opened from history returns to HistoryFragment instead.
        current().getView().findViewById(R.id.btnBack).performClick();
        settle();
        assertTrue(current() instanceof HistoryFragment);
    }

    /**
     * Each call scans one payload, checks the type and action label shown, taps the action, and
     * checks the intent that was started.
     */
    @Test
    public void eachTypeStartsItsAction() throws Exception {
        // From API 29 Wi-Fi copies the password and opens the Wi-Fi settings.
        Intent i = action("WIFI:S:HomeNet;T:WPA;P:pass1234;;", QR_CODE, "WIFI", R.string.connect_to_wifi, "result_wifi");
        assertEquals(Settings.ACTION_WIFI_SETTINGS, i.getAction());
        // The P field of the Wi-Fi payload is the text copied to the clipboard.
        assertEquals("pass1234", clipboard());

        i = action("tel:5551234", QR_CODE, "TEL", R.string.call_contact, null);
        assertEquals(Intent.ACTION_DIAL, i.getAction());
        // Non-digits are stripped so only the number is compared, whatever formatting the dial Uri
        // has.
        assertEquals("5551234", i.getData().getSchemeSpecificPart().replaceAll("\\D", ""));

        i = action("BEGIN:VCARD\nN:Doe;John\nORG:Acme\nTEL;TYPE=CELL:5551234\nURL:https://a.example\n"
                + "URL:https://b.example\nEND:VCARD", QR_CODE, "ADDRESSBOOK", R.string.add_contact, "result_contact");
        // The displayed content joins first and last name and shows the organisation after Org.
        assertTrue(content.contains("John Doe\nOrg : Acme"));
        assertEquals(Insert.ACTION, i.getAction());
        assertEquals("John Doe", i.getStringExtra(Insert.NAME));
        assertEquals("Acme", i.getStringExtra(Insert.COMPANY));
        assertEquals("5551234", i.getStringExtra(Insert.PHONE));
        // Every website of the card reaches the new contact.
        ArrayList<ContentValues> sites = i.getParcelableArrayListExtra(Insert.DATA);
        assertEquals(2, sites.size());
        assertEquals("https://b.example", sites.get(1).getAsString(Website.URL));

        i = action("MECARD:N:Roe,Jane;EMAIL:jane@example.org;;", QR_CODE, "ADDRESSBOOK", R.string.add_contact, null);
        // MECARD gives the surname first with a comma; the intent receives first name, then
        // surname.
        assertEquals("Jane Roe", i.getStringExtra(Insert.NAME));
        assertEquals("jane@example.org", i.getStringExtra(Insert.EMAIL));

        i = action("mailto:info@example.com?subject=Hi&body=Hello", QR_CODE, "EMAIL_ADDRESS", R.string.send_email, null);
        assertEquals(Intent.ACTION_SEND, i.getAction());
        assertArrayEquals(new String[]{"info@example.com"}, i.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hi", i.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hello", i.getStringExtra(Intent.EXTRA_TEXT));

        i = action("smsto:5551234:See you", QR_CODE, "SMS", R.string.send_sms, null);
        assertEquals(Intent.ACTION_SENDTO, i.getAction());
        assertEquals("smsto", i.getData().getScheme());
        assertEquals("5551234", i.getData().getSchemeSpecificPart().replaceAll("\\D", ""));
        assertEquals("See you", i.getStringExtra("sms_body"));

        i = action("geo:40.7,-74.0", QR_CODE, "GEO", R.string.map_location, null);
        // The geo Uri repeats its coordinates as its own q query.
        assertEquals("geo:40.7,-74.0?q=40.7,-74.0", i.getDataString());

        // An EAN-13 typed ISBN is opened as a book search.
        i = action("9780201633610", BarcodeFormat.EAN_13, "ISBN", R.string.product_search, null);
        assertEquals("http://books.google.com/books?vid=isbn9780201633610", i.getDataString());

        // A UPC-A code is typed PRODUCT and searched as a product.
        i = action("012345678905", BarcodeFormat.UPC_A, "PRODUCT", R.string.google_search, null);
        assertEquals("http://www.google.com/m/products?q=012345678905", i.getDataString());

        // Plain text is searched; a link inside plain text is opened on its own.
        i = action("Hello world", QR_CODE, "TEXT", R.string.google_search, null);
        // Plain text goes to the product search, with the space encoded as %20.
        assertEquals("http://www.google.com/m/products?q=Hello%20world", i.getDataString());
        // A link inside text opens alone: the words around it are dropped, and the upper-case
        // scheme comes back in lower case.
        i = action("Menu at HTTPS://example.com/menu today", QR_CODE, "TEXT", R.string.open_link, null);
        assertEquals("https://example.com/menu", i.getDataString());
    }

    /**
     * Under the zh-TW locale both searches use the Taiwan domain, and an SMS whose body holds an
     * http link shows a warning and starts nothing.
     */
    @Test
    public void taiwanSearchesItsDomainAndBlocksSmsWithLinks() {
        // The leading plus adds the locale to the current qualifiers before the first launch.
        RuntimeEnvironment.setQualifiers("+zh-rTW");
        View screen = scan("9780201633610", BarcodeFormat.EAN_13);
        // btnSearch runs the product search; the action area runs the book search.
        screen.findViewById(R.id.btnSearch).performClick();
        assertEquals("http://www.google.com.tw/m/products?q=9780201633610", next().getDataString());
        screen.findViewById(R.id.layoutAction).performClick();
        assertEquals("http://books.google.com.tw/books?vid=isbn9780201633610", next().getDataString());
        back();

        screen = scan("smsto:5551234:Win at http://bad.example", QR_CODE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutWarning).getVisibility());
        assertEquals(main.getString(R.string.contains_http), text(screen, R.id.lblWarnning));
        screen.findViewById(R.id.layoutAction).performClick();
        // The action tap on the warned SMS starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Review is requested at most once per day, and not once the count of launches and scans
     * reaches six.
     */
    @Test
    public void reviewIsRequestedOnceADayWhileFewScans() {
        scan("first", QR_CODE);
        back();
        scan("second", QR_CODE);
        back();
        // Two scans on one day still record a single request.
        assertEquals(1, reviewPrefs().getInt(todayKey(), 0));

        // From six counted launches and scans on (this scan makes six), no review is requested.
        reviewPrefs().edit().clear().commit();
        // APPDATA COUNT holds the counted launches and scans; at 5, this scan brings it to six.
        main.getSharedPreferences("APPDATA", Context.MODE_PRIVATE).edit().putInt("COUNT", 5).commit();
        scan("third", QR_CODE);
        assertFalse(reviewPrefs().contains(todayKey()));

        // A review info that arrived starts the review flow on this activity.
        ReviewInfo[] launched = new ReviewInfo[1];
        // A FakeReviewManager subclass records the info passed to launchReviewFlow and checks that
        // it targets main.
        FakeReviewManager manager = new FakeReviewManager(main) {
            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo info) {
                assertSame(main, activity);
                launched[0] = info;
                return super.launchReviewFlow(activity, info);
            }
        };
        Task<ReviewInfo> request = manager.requestReviewFlow();
        // Given the request and the manager, ReviewFlowRunnable launches the flow with the
        // request's result.
        new ReviewFlowRunnable(main, request, manager).run();
        assertSame(request.getResult(), launched[0]);
    }

    /** Shows a scan result and returns the result screen's view. */
    private View scan(String text, BarcodeFormat format) {
        // Launch happens once per test; later scans reuse the activity, which back has returned to
        // the scanner.
        if (main == null) {
            main = (MainFragmentActivity) Screens.launch();
        }
        ((ScanFragment) current()).showResult(new Result(text, null, null, format), null);
        settle();
        assertTrue(current() instanceof QrResultFragment);
        return current().getView();
    }

    /** Scans, checks the type and action label, taps the action, returns the intent and goes back. */
    private Intent action(String text, BarcodeFormat format, String type, int label, String png) throws Exception {
        // label is a string resource id compared with the shown action text; png names a
        // screenshot and may be null.
        View screen = scan(text, format);
        assertEquals(type, text(screen, R.id.txtType));
        assertEquals(main.getString(label), text(screen, R.id.lblAction));
        // Saved before leaving, so callers can inspect the displayed content afterwards.
        content = text(screen, R.id.txtContent);
        if (png != null) {
            Screens.save(main, png);
        }
        screen.findViewById(R.id.layoutAction).performClick();
        // Fails if the tap started nothing, then returns to the scanner for the next call.
        Intent started = next();
        back();
        return started;
    }

    private Intent next() {
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull("no activity started", started);
        return started;
    }

    private void back() {
        // Uses the screen's own Back button and requires that it lands on the scanner.
        current().getView().findViewById(R.id.btnBack).performClick();
        settle();
        assertTrue(current() instanceof ScanFragment);
    }

    private Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_view);
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip as text.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private SharedPreferences reviewPrefs() {
        return main.getSharedPreferences("APPREVIEWRATING", Context.MODE_PRIVATE);
    }

    private static String todayKey() {
        // The key is COUNT_ followed by today's year, month and day as eight digits, in the
        // default time zone.
        return "COUNT_" + new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
    }

    /** Reads the shared image back and decodes its QR code. */
    private static String decode(File file) throws Exception {
        // Rebuilds ARGB pixels from the PNG and decodes them with zxing's QRCodeReader through a
        // hybrid binarizer.
        byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
        Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    private View firstRow(ListView list) {
        // Lays out the window first so the list has child views; header entries hide their content
        // part and are skipped, and the result is null while the list is empty.
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        for (int n = 0; n < list.getChildCount(); n++) {
            if (list.getChildAt(n).findViewById(R.id.content).getVisibility() == View.VISIBLE) {
                return list.getChildAt(n);
            }
        }
        return null;
    }

    private static void settle() {
        // Advances the paused main looper by 50 ms and runs the work due by then.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    /** History is written and read on background threads. */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Checks before each round and stops as soon as done holds; after 250 rounds of settling
        // and a 20 ms sleep, the final assert fails.
        for (int n = 0; n < 250 && !done.getAsBoolean(); n++) {
            settle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}

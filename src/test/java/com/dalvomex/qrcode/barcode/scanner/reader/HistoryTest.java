/*
 * Drives the history list of MainFragmentActivity under Robolectric over three scans written
 * straight into HistoryDatabase before launch, each stamped by setting the system clock. Setup
 * opens the list and waits for its five entries, two day headers and three rows. The tests then
 * tap rows, icons and bar buttons, and check both the entries shown and the database. History work
 * runs on background threads that report on the main looper, so each step idles the looper and
 * polls with waitFor until the expected entries appear. rows and texts redo layout on every call,
 * so an entry index refers to the list as it looks after the last change.
 */
package com.dalvomex.qrcode.barcode.scanner.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.history.HistoryDatabase;
import app.history.HistoryFragment;
import app.history.ScanHistoryItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The history screen, run from the launcher over three scans saved as the app saves them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "app.history")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryTest {

    /**
     * The activity launched in setup; every helper reads the list, dialogs and bar buttons through
     * it.
     */
    private MainFragmentActivity main;

    /** One scan on 9 March 2024 and two on 10 March 2024; the app stamps each with the clock. */
    @Before
    public void saveScansAndOpenHistory() {
        // Camera and permission are set before launch, so the app opens on the scanner and not on
        // a permission screen.
        Screens.addBackCamera();
        Screens.setCameraPermission(true);
        // A bare activity serves only as the Context for HistoryDatabase, because the rows must
        // exist before the app under test starts.
        Activity any = Robolectric.buildActivity(Activity.class).setup().get();
        // Each call moves the clock to noon of its March day before inserting, so the two scans of
        // the later day share one header.
        save(any, 2024, 9, "https://a.example/", "URI", "https://a.example/");
        save(any, 2024, 10, "say \"hi\"", "TEXT", "say \"hi\"");
        save(any, 2024, 10, "tel:12345", "TEL", "12345");
        main = (MainFragmentActivity) Screens.launch();
        // The button with id btn_invert_screen opens history, as NavigationTest shows; the list
        // then loads off the main thread.
        main.findViewById(R.id.btn_invert_screen).performClick();
        // Five entries: the later day's header, its two rows, the earlier day's header, and its
        // one row.
        waitFor(() -> rows().size() == 5);
    }

    /**
     * Walks one list through open, export, favourite, filter, rename, delete and empty export;
     * each step starts from the list state the step before left.
     */
    @Test
    public void historyScreen() throws Exception {
        // Newest first: a header per day, then its rows.
        assertEquals(List.of("03/10/2024", "TEL", "TEXT", "03/09/2024", "URI"), texts());
        Screens.save(main, "history_list");

        // Tapping a row opens its result.
        rows().get(1).findViewById(R.id.preview).performClick();
        // Lets the fragment transaction that swaps in the result screen run.
        settle();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.main_view);
        assertTrue(shown instanceof QrResultFragment);
        // Index 1 is the first row under the top header, which is the TEL scan, and its display
        // text is the digits alone.
        assertEquals("12345", ((TextView) shown.getView().findViewById(R.id.txtContent)).getText().toString());
        Screens.save(main, "history_open");
        // Back leaves the result for a screen whose bar holds btn_invert_screen, so the list is
        // reopened and reloaded from the database.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        main.findViewById(R.id.btn_invert_screen).performClick();
        waitFor(() -> rows().size() == 5);

        // CSV export: one quoted line per scan, quotes doubled, offered through the FileProvider.
        main.findViewById(R.id.btn_flash_select).performClick();
        // A one-slot array lets the lambda keep the intent it found; the chooser starts only after
        // a background write, so it is polled.
        Intent[] chooser = new Intent[1];
        waitFor(() -> (chooser[0] = shadowOf(main).getNextStartedActivity()) != null);
        // The chooser wraps the send intent, and that intent carries the file's content Uri.
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(main.getPackageName() + ".fileprovider", uri.getAuthority());
        // The Uri resolves to this file in the external cache, which is read back directly.
        File csv = new File(main.getExternalCacheDir(), "history.csv");
        // Lines follow the list order, newest first, with every field in double quotes; each quote
        // inside a field is doubled, so the two quotes around hi in the TEXT scan each appear
        // twice.
        assertEquals("\"03/10/2024\",\"TEL\",\"12345\"\n"
                + "\"03/10/2024\",\"TEXT\",\"say \"\"hi\"\"\"\n"
                + "\"03/09/2024\",\"URI\",\"https://a.example/\"\n",
                new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8));

        // The favourite icon asks first; "don't show again" ticked, so the next tap does not ask.
        rows().get(1).findViewById(R.id.favorite_icon).performClick();
        // OK with the tick makes the TEL scan a favourite, and it leaves this non-favourite list.
        answer(R.string.confirm_set_favorite, true, AlertDialog.BUTTON_POSITIVE);
        // Four entries remain: header, TEXT, header, URI.
        waitFor(() -> rows().size() == 4);
        // Clears the recorded dialogs so the null check below proves that no prompt appeared.
        ShadowAlertDialog.reset();
        // Row 1 is now the TEXT scan; with the tick stored, this tap marks it a favourite without
        // asking.
        rows().get(1).findViewById(R.id.favorite_icon).performClick();
        // The last row of a day goes with its header.
        waitFor(() -> texts().equals(List.of("03/09/2024", "URI")));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Both scans of the later day are now favourites.
        assertEquals(2, new HistoryDatabase(main).queryFavorites(true).size());

        // The filter shows the favourites only, and back.
        main.findViewById(R.id.btn_invert_select).performClick();
        waitFor(() -> texts().equals(List.of("03/10/2024", "TEL", "TEXT")));
        Screens.save(main, "history_favourites");
        main.findViewById(R.id.btn_invert_select).performClick();
        waitFor(() -> texts().equals(List.of("03/09/2024", "URI")));

        // Rename changes the alias shown.
        rows().get(1).findViewById(R.id.history_title).performClick();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("My site");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The alias replaces the row title, and the date header stays.
        waitFor(() -> texts().equals(List.of("03/09/2024", "My site")));

        // Select all, delete, confirm: the list is empty.
        main.findViewById(R.id.btn_torch_select).performClick();
        waitFor(() -> ((CheckBox) rows().get(1).findViewById(R.id.checkbox)).isChecked());
        // btn_resume_select deletes the ticked rows after the confirm prompt, which is answered
        // here without the tick.
        main.findViewById(R.id.btn_resume_select).performClick();
        answer(R.string.confirm_delete_entries, false, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> rows().isEmpty());
        // queryFavorites(false) counts the scans that are not favourites; none are left, while the
        // two favourites stay stored.
        assertEquals(0, new HistoryDatabase(main).queryFavorites(false).size());

        // Exporting the empty list shows its message.
        main.findViewById(R.id.btn_flash_select).performClick();
        settle();
        assertEquals(main.getString(R.string.export_database_no_entries),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Covers the favourite, unfavourite and delete prompts under each answer, Cancel or OK, with
     * and without the tick.
     */
    @Test
    public void promptsAskFirstAndHonourDontShowAgain() {
        // The icon shows c_favorite. Cancel changes nothing; untold, the next tap asks again.
        assertEquals(R.drawable.ic_not_favorite, icon(1));
        assertEquals(R.drawable.ic_not_favorite, icon(4));
        rows().get(1).findViewById(R.id.favorite_icon).performClick();
        // Cancel without the tick leaves no favourites, and the next tap prompts again.
        answer(R.string.confirm_set_favorite, false, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, favourites().size());
        rows().get(1).findViewById(R.id.favorite_icon).performClick();
        answer(R.string.confirm_set_favorite, false, AlertDialog.BUTTON_POSITIVE);
        // OK made TEL a favourite, so its row, and only that row, leaves the list.
        waitFor(() -> rows().size() == 4);
        assertEquals("tel:12345", favourites().get(0).getResult().getText());

        // In the favourites view it asks about removal; "don't show again" on Cancel is kept.
        main.findViewById(R.id.btn_invert_select).performClick();
        // The favourites view holds only the later day's header and the TEL row.
        waitFor(() -> texts().equals(List.of("03/10/2024", "TEL")));
        assertEquals(R.drawable.ic_favorite, icon(1));
        rows().get(1).findViewById(R.id.favorite_icon).performClick();
        // Cancel with the tick still stores FAVORITEFLAG as false under HISTORYDATA, while the
        // favourite stays.
        answer(R.string.confirm_remove_from_favorites, true, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(main.getSharedPreferences("HISTORYDATA", Context.MODE_PRIVATE).getBoolean("FAVORITEFLAG", true));
        assertEquals(1, favourites().size());
        ShadowAlertDialog.reset();
        // With the flag stored, this tap removes the favourite and no dialog appears.
        rows().get(1).findViewById(R.id.favorite_icon).performClick();
        waitFor(() -> !texts().contains("TEL"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, favourites().size());
        main.findViewById(R.id.btn_invert_select).performClick();
        // Back in the full list, all three scans show again.
        waitFor(() -> rows().size() == 5);

        // Delete asks first too: Cancel deletes nothing, its tick is kept, the next delete does not ask.
        rows().get(4).findViewById(R.id.checkbox).performClick();
        main.findViewById(R.id.btn_resume_select).performClick();
        answer(R.string.confirm_delete_entries, true, AlertDialog.BUTTON_NEGATIVE);
        // Cancel deletes nothing but keeps the tick, so the next delete skips the prompt and shows
        // a ProgressDialog while it runs.
        assertEquals(3, new HistoryDatabase(main).queryFavorites(false).size());
        main.findViewById(R.id.btn_resume_select).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        waitFor(() -> !texts().contains("URI"));
        // Only the two scans of the later day remain.
        assertEquals(2, new HistoryDatabase(main).queryFavorites(false).size());
    }

    /**
     * Returns the drawable resource id behind a row's favourite icon, after a fresh layout pass.
     */
    private int icon(int row) {
        ImageView icon = rows().get(row).findViewById(R.id.favorite_icon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /**
     * Reads the favourite scans straight from the database, not from the list.
     */
    private List<ScanHistoryItem> favourites() {
        return new HistoryDatabase(main).queryFavorites(true);
    }

    /** Checks the prompt shown, ticks "don't show again" or not, and presses a button. */
    private void answer(int message, boolean dontShow, int button) {
        // Fails if the newest dialog shows another message, so each call also checks which prompt
        // appeared.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(message), shadowOf(ask).getMessage().toString());
        ((CheckBox) ask.findViewById(R.id.dont_show)).setChecked(dontShow);
        ask.getButton(button).performClick();
        settle();
    }

    /**
     * Sets both the system clock and the Result timestamp to noon on the given March day, so
     * whichever one is stored yields that day's header.
     */
    private static void save(Activity any, int year, int day, String text, String type, String display) {
        Calendar when = Calendar.getInstance();
        when.set(year, Calendar.MARCH, day, 12, 0, 0);
        SystemClock.setCurrentTimeMillis(when.getTimeInMillis());
        Result result = new Result(text, null, null, BarcodeFormat.QR_CODE, when.getTimeInMillis());
        new HistoryDatabase(any).insert(result, type, display);
    }

    /**
     * Fails unless history is the fragment in main_view.
     */
    private ListView list() {
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.main_view);
        assertTrue(fragment instanceof HistoryFragment);
        return fragment.getView().findViewById(R.id.history_list);
    }

    /** The list's laid-out entries, top to bottom. */
    private List<View> rows() {
        // Measures and lays out the whole window at its current size first, so the ListView
        // creates child views for the adapter's latest data; only children that fit on screen are
        // counted.
        ListView list = list();
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** Each entry as shown: a header's date, or a row's title. */
    private List<String> texts() {
        // An entry is a header when its date is visible, and the assert checks that its content
        // part is hidden exactly then; for the starting list this gives the later date, TEL, TEXT,
        // the earlier date, URI.
        List<String> texts = new ArrayList<>();
        for (View row : rows()) {
            TextView date = row.findViewById(R.id.date);
            boolean header = date.getVisibility() == View.VISIBLE;
            assertEquals(header, row.findViewById(R.id.content).getVisibility() != View.VISIBLE);
            texts.add((header ? date : (TextView) row.findViewById(R.id.history_title)).getText().toString());
        }
        return texts;
    }

    /**
     * Advances the paused main looper by 50 ms and runs what came due, such as fragment
     * transactions and posted results.
     */
    private static void settle() {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    /** Background threads load, toggle, rename, delete and export; they report on the main looper. */
    private static void waitFor(BooleanSupplier done) {
        // Up to 250 rounds of a 50 ms looper advance and a 20 ms real sleep, about five seconds of
        // real waiting, before the final check fails with timed out.
        for (int i = 0; i < 250; i++) {
            settle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}

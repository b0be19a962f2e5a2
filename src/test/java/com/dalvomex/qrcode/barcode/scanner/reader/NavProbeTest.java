package com.dalvomex.qrcode.barcode.scanner.reader;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavProbeTest {

    static void dump(Activity a, String what) {
        View mv = a.findViewById(R.id.main_view);
        int[] loc = new int[2];
        mv.getLocationInWindow(loc);
        System.out.println("PROBE " + what + " main_view at " + loc[0] + "," + loc[1] + " size " + mv.getWidth() + "x" + mv.getHeight()
                + " actionbar=" + (a.getActionBar() == null ? "null" : a.getActionBar().isShowing() + " h=" + a.getActionBar().getHeight())
                + " frag=" + ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.main_view));
        int[] ids = {R.id.btn_help_info, R.id.btn_scanmode_main, R.id.btn_flash_screen, R.id.btn_invert_screen, R.id.btn_create_qr,
                R.id.btn_scanmode_screen, R.id.btn_rescan_screen, R.id.ly_scan_page, R.id.btn_flash_select, R.id.btn_invert_select,
                R.id.btn_resume_select, R.id.btn_torch_select, R.id.ly_main};
        StringBuilder sb = new StringBuilder("PROBE shown:");
        for (int id : ids) {
            View v = a.findViewById(id);
            if (v != null && v.isShown()) sb.append(' ').append(a.getResources().getResourceEntryName(id));
        }
        System.out.println(sb);
    }

    @Test
    public void probe() throws Exception {
        Screens.addBackCamera();
        Screens.setCameraPermission(true);
        Activity a = Screens.launch();
        dump(a, "home");
        for (View v = a.findViewById(R.id.main_view); v != null; v = (v.getParent() instanceof View) ? (View) v.getParent() : null) {
            int[] l = new int[2]; v.getLocationInWindow(l);
            System.out.println("PROBE chain " + v.getClass().getName() + " top=" + v.getTop() + " win=" + l[1] + " pad=" + v.getPaddingTop() + " h=" + v.getHeight() + " sysui=" + Integer.toHexString(v.getSystemUiVisibility()) + " winsysui=" + Integer.toHexString(v.getWindowSystemUiVisibility()));
        }
        System.out.println("PROBE insets " + a.getWindow().getDecorView().getRootWindowInsets());
        View root = (View) a.findViewById(R.id.main_view).getParent();
        root.setFitsSystemWindows(true);
        root.requestApplyInsets();
        ShadowLooper.idleMainLooper();
        dump(a, "root fits");
        System.out.println("PROBE root pad " + root.getPaddingTop() + " bottom " + root.getPaddingBottom());
        Screens.save(a, "nav_home");
        a.findViewById(R.id.btn_invert_screen).performClick();
        ShadowLooper.idleMainLooper();
        dump(a, "history");
        Screens.save(a, "nav_history");
        a.findViewById(R.id.btn_create_qr).performClick();
        ShadowLooper.idleMainLooper();
        dump(a, "after create click in history");
        ((MainFragmentActivity) a).handleBack();
        ShadowLooper.idleMainLooper();
        dump(a, "back");
        a.findViewById(R.id.btn_create_qr).performClick();
        ShadowLooper.idleMainLooper();
        dump(a, "generator");
        Screens.save(a, "nav_generator");
        ((MainFragmentActivity) a).handleBack();
        ShadowLooper.idleMainLooper();
        app.history.HistoryDatabase db = new app.history.HistoryDatabase(a);
        for (int i = 0; i < 3; i++) db.insert(new com.google.zxing.Result("http://example.com/" + i, null, null, com.google.zxing.BarcodeFormat.QR_CODE), "URI", "http://example.com/" + i);
        a.findViewById(R.id.btn_invert_screen).performClick();
        ShadowLooper.idleMainLooper();
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        Screens.save(a, "nav_history2");
        ((MainFragmentActivity) a).handleBack();
        ShadowLooper.idleMainLooper();
        android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(400, 400, android.graphics.Bitmap.Config.ARGB_8888);
        bm.eraseColor(android.graphics.Color.YELLOW);
        java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
        bm.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, bos);
        final byte[] png = bos.toByteArray();
        android.net.Uri uri = android.net.Uri.parse("content://media/external/images/media/7");
        org.robolectric.Shadows.shadowOf(a.getContentResolver()).registerInputStreamSupplier(uri, () -> new java.io.ByteArrayInputStream(png));
        a.findViewById(R.id.btn_scanmode_screen).performClick();
        ShadowLooper.idleMainLooper();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = org.robolectric.Shadows.shadowOf(a).getNextStartedActivityForResult();
        System.out.println("PROBE pick " + pick.intent);
        org.robolectric.Shadows.shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new android.content.Intent().setData(uri));
        ShadowLooper.idleMainLooper();
        dump(a, "crop");
        Screens.save(a, "nav_crop");
    }
}

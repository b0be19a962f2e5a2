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
    }
}

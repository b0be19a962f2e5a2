package com.dalvomex.qrcode.barcode.scanner.reader;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultScreenTest {

    @Test
    public void explore() throws Exception {
        Screens.addBackCamera();
        Screens.setCameraPermission(true);
        MainFragmentActivity a = (MainFragmentActivity) Screens.launch();
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT");
        System.out.println("FRAG " + f);
        ((ScanFragment) f).showResult(new Result("https://example.com/page", null, null, BarcodeFormat.QR_CODE), null);
        ShadowLooper.idleMainLooper();
        f = a.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT");
        System.out.println("FRAG " + f);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        System.out.println("PREFS " + a.getSharedPreferences("APPREVIEWRATING", Context.MODE_PRIVATE).getAll());
        System.out.println("SVC " + shadowOf(a).getNextStartedService());
        System.out.println("SVC " + shadowOf(a.getApplication()).getBoundServiceConnections());
        Screens.save(a, "explore_url");
        for (int id : new int[]{R.id.btnBack, R.id.txtType, R.id.txtContent, R.id.main_view}) {
            android.view.View v = a.findViewById(id); int[] loc = new int[2]; v.getLocationInWindow(loc);
            System.out.println("VIEW " + a.getResources().getResourceEntryName(id) + " vis=" + v.getVisibility() + " loc=" + loc[0] + "," + loc[1] + " h=" + v.getHeight() + " shown=" + v.isShown()
              + " text=" + (v instanceof android.widget.TextView ? ((android.widget.TextView) v).getText() : ""));
        }
        System.out.println("AB " + a.getActionBar());
        Intent i;
        while ((i = shadowOf(a).getNextStartedActivity()) != null) System.out.println("ACT " + i);
    }
}

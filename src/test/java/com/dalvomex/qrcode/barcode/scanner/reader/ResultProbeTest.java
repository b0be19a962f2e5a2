package com.dalvomex.qrcode.barcode.scanner.reader;

import android.view.View;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultProbeTest {
    @Test
    public void probe() throws Exception {
        Screens.addBackCamera();
        Screens.setCameraPermission(true);
        MainFragmentActivity a = (MainFragmentActivity) Screens.launch();
        View root = (View) a.findViewById(R.id.main_view).getParent();
        root.setFitsSystemWindows(true);
        root.requestApplyInsets();
        ShadowLooper.idleMainLooper();
        ((ScanFragment) a.getSupportFragmentManager().findFragmentById(R.id.main_view)).showResult(new Result("https://example.com/page", null, null, BarcodeFormat.QR_CODE), null);
        ShadowLooper.idleMainLooper();
        Screens.save(a, "probe_result_fits");
        int[] loc = new int[2];
        a.findViewById(R.id.btnBack).getLocationInWindow(loc);
        System.out.println("BACK " + loc[1] + " root pad " + root.getPaddingTop() + "/" + root.getPaddingBottom());
    }
}

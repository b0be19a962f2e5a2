package com.dalvomex.qrcode.barcode.scanner.reader;

import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;

import app.history.HistoryDbHelper;

import com.google.zxing.common.BitMatrix;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: start the app as the launcher does, and save what a screen shows as a PNG. */
public final class Screens {

    private Screens() {
    }

    /** A back camera for the shadow camera, as a phone has. */
    public static void addBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** Grants or revokes the camera permission the app asks for. */
    public static void setCameraPermission(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.CAMERA);
        }
    }

    /** Launches MainActivity and then the activity it starts; returns that one, set up and resumed. */
    public static Activity launch() {
        forgetFileProviderRoots();
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        android.content.Intent next = shadowOf(launcher).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("MainActivity started no screen");
        }
        Class<? extends Activity> screen;
        try {
            screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * FileProvider keeps the roots it has read in a static cache, while each Robolectric test has
     * its own cache folder: a new app start must read them again, as a new process would.
     */
    private static void forgetFileProviderRoots() {
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The phone creates the preview surface; the fake holder gets the view's size as its frame. */
    public static void createSurface(SurfaceView preview) {
        ShadowSurfaceView.FakeSurfaceHolder fake = shadowOf(preview).getFakeSurfaceHolder();
        Rect frame = new Rect(0, 0, preview.getWidth(), preview.getHeight());
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(Screens.class.getClassLoader(),
                new Class<?>[] {SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("getSurfaceFrame") ? frame : method.invoke(fake, args));
        for (SurfaceHolder.Callback callback : new ArrayList<>(fake.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    /** A white NV21 preview frame of the given size, with the code (if any) centred on the given picture pixel. */
    public static byte[] previewFrame(Point size, BitMatrix code, int centerX, int centerY) {
        byte[] nv21 = new byte[size.x * size.y * 3 / 2];
        Arrays.fill(nv21, 0, size.x * size.y, (byte) 255);
        Arrays.fill(nv21, size.x * size.y, nv21.length, (byte) 128);
        if (code != null) {
            int left = centerX - code.getWidth() / 2;
            int top = centerY - code.getHeight() / 2;
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    if (code.get(x, y)) {
                        nv21[(top + y) * size.x + left + x] = 0;
                    }
                }
            }
        }
        return nv21;
    }

    /** Idles the main looper until the condition holds, while background threads work (bounded). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Rows in the history table. */
    public static int historyRows(Context context) {
        SQLiteDatabase db = new HistoryDbHelper(context).getReadableDatabase();
        try {
            return (int) DatabaseUtils.queryNumEntries(db, "history");
        } finally {
            db.close();
        }
    }

    /** Draws the activity's window into target/screenshots/NAME.png and returns the file. */
    public static File save(Activity activity, String name) throws Exception {
        return save(activity.getWindow(), name);
    }

    /** Draws a window (an activity's or a dialog's) into target/screenshots/NAME.png. */
    public static File save(Window window, String name) throws Exception {
        ShadowLooper.idleMainLooper();
        View root = window.getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}

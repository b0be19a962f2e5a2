/*
 * Contract for a scanner host: supplies viewfinder, handler and camera manager, and receives
 * decoded results with bitmaps.
 */
package com.dalvomex.qrcode.barcode.scanner.reader;

import android.graphics.Bitmap;
import android.os.Handler;

import app.legacy.CameraManager;
import com.google.zxing.Result;

public interface IDecoderActivity {

    ViewfinderView getViewfinder();

    Handler getHandler();

    CameraManager getCameraManager();

    void handleDecode(Result rawResult, final Bitmap barcode);
}

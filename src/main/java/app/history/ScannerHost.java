/*
 * Callbacks a scanning screen provides: camera manager, message handler, viewfinder view, and
 * display of a decoded result with its bitmap.
 */
package app.history;

import android.graphics.Bitmap;
import android.os.Handler;

import app.legacy.CameraManager;

import com.dalvomex.qrcode.barcode.scanner.reader.ViewfinderView;

import com.google.zxing.Result;

public interface ScannerHost {
  CameraManager getCameraManager();
  Handler getHandler();
  void showResult(Result rawResult, Bitmap oldBitmap);
  ViewfinderView getViewfinder();
}

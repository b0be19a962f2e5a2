/*
 * Moves the scan through three states on the thread that creates it: PREVIEW while frames go to
 * the decode thread, SUCCESS after a result, and DONE after quitting. The constructor starts
 * DecodeThread and the preview. Each decode_failed requests one more frame for the decode thread.
 * Each decode_succeeded unpacks the barcode bitmap and passes the result to the host, and
 * restart_preview resumes frame requests after the host is done. auto_focus messages ask for focus
 * again only in PREVIEW, so focusing stops after a success or a quit.
 */
package com.dalvomex.qrcode.barcode.scanner.reader;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Collection;

import app.history.ScannerHost;
import app.legacy.CameraManager;
import com.google.zxing.Result;

public final class DecodeHandler extends Handler {

  private final ScannerHost callback;
  private final DecodeThread decodeThread;
  private State state;
  private final CameraManager cameraManager;

  private enum State {
    PREVIEW,
    SUCCESS,
    DONE
  }

  DecodeHandler(ScannerHost callback, Collection decodeFormats, String characterSet,
								CameraManager cameraManager) {
	this.callback = callback;
    decodeThread = new DecodeThread(callback, decodeFormats, characterSet,
                                    new ViewfinderResultCallback(callback.getViewfinder()));
    decodeThread.start();
    // Starting in SUCCESS lets startPreview's state check pass, so the first preview is started.
    state = State.SUCCESS;
	this.cameraManager = cameraManager;
	startPreview();
  }

  @Override
  public void handleMessage(Message message) {
	switch (message.what) {
		case R.id.return_scan_result:
			// Only a host that is an Activity receives this scan result and is finished.
			if (callback instanceof android.app.Activity) {
				((android.app.Activity) callback).setResult(android.app.Activity.RESULT_OK, (Intent) message.obj);
				((android.app.Activity) callback).finish();
			}
			break;
		case R.id.decode_succeeded:
			state = State.SUCCESS;

			Bundle bundle = message.getData();
			Bitmap barcode = null;
			if (bundle != null) {
				// The decoded barcode image arrives as compressed bytes, which are decoded and
				// copied into a mutable ARGB_8888 bitmap.
				byte[] compressedBitmap = bundle.getByteArray("barcode_bitmap");

				if (compressedBitmap != null) {
					barcode = BitmapFactory.decodeByteArray(compressedBitmap, 0, compressedBitmap.length, null);
					// Mutable copy:
					barcode = barcode.copy(Bitmap.Config.ARGB_8888, true);
				}
			}

			callback.showResult((Result) message.obj, barcode);
			break;
		case R.id.decode_failed:
			state = State.PREVIEW;
			// waitForHandler blocks until the decode thread has created its handler, so a frame is
			// never sent to a null target.
			cameraManager.requestPreviewFrame(decodeThread.waitForHandler(), R.id.decode);
			break;
		case R.id.restart_preview:
			restartPreview();
			break;
		case R.id.auto_focus:
			if (state == State.PREVIEW) {
				cameraManager.requestAutoFocus(this, R.id.auto_focus);
			}
			break;
	}
}

  /**
   * State is set to DONE first so that auto_focus messages stop. The preview is then stopped, the
   * decode thread is told to quit and given up to 500 ms, and any results still queued are
   * dropped.
   */
  public void quitSynchronously() {
    state = State.DONE;
    this.cameraManager.stopPreview();
    Message quit = Message.obtain(decodeThread.waitForHandler(), R.id.quit);
    quit.sendToTarget();
    try {
      decodeThread.join(500L);
    } catch (InterruptedException e) {
      // continue
    }

    // Be absolutely sure we don't send any queued up messages
    removeMessages(R.id.decode_succeeded);
    removeMessages(R.id.decode_failed);
  }

	void restartPreview() {
		// Acts only after a success, so repeated restart messages do not queue extra frame
		// requests.
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			// Runs on a worker because waitForHandler may block until the decode thread is ready.
			new Thread(new Runnable() {
				public void run() {
					try {
						cameraManager.requestPreviewFrame(decodeThread.waitForHandler(), R.id.decode);
						cameraManager.requestAutoFocus(DecodeHandler.this, R.id.auto_focus);
					}
					catch (Exception ex) {}
				}
			}).start();

			callback.getViewfinder().drawViewfinder();
		}
	}

	void startPreview() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			// Same as restartPreview, but it also starts the camera preview before the first frame
			// request.
			new Thread(new Runnable() {
				public void run() {
					try {
						cameraManager.startPreview();
						cameraManager.requestPreviewFrame(decodeThread.waitForHandler(), R.id.decode);
						cameraManager.requestAutoFocus(DecodeHandler.this, R.id.auto_focus);
					}
					catch (Exception ex) {}
				}
			}).start();

			callback.getViewfinder().drawViewfinder();
		}
	}

}

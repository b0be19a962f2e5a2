package com.dalvomex.qrcode.barcode.scanner.reader;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import app.history.ScannerHost;
import app.legacy.CameraManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Runs on DecodeThread's Looper. Each decode message carries one preview frame (arg1 and arg2 are
 * the preview width and height); the outcome goes back to the host's handler.
 */
final class DecodeMessageHandler extends Handler {

	private final ScannerHost callback;
	private final MultiFormatReader multiFormatReader;
	private boolean running = true;

	DecodeMessageHandler(ScannerHost callback, Map<DecodeHintType, Object> hints) {
		this.callback = callback;
		multiFormatReader = new MultiFormatReader();
		multiFormatReader.setHints(hints);
	}

	@Override
	public void handleMessage(Message message) {
		if (!running) {
			return;
		}
		switch (message.what) {
			case R.id.decode:
				decode((byte[]) message.obj, message.arg1, message.arg2);
				break;
			case R.id.quit:
				running = false;
				Looper.myLooper().quit();
				break;
		}
	}

	/**
	 * Only the framing rect of the frame is decoded. On a portrait surface that rect is in rotated
	 * preview coordinates, so the rotated source is used. A hit is sent as decode_succeeded with
	 * the grayscale thumbnail of that rect; anything else as decode_failed.
	 */
	private void decode(byte[] data, int width, int height) {
		Result rawResult = null;
		CameraManager cameraManager = callback.getCameraManager();
		Point surfaceSize = cameraManager.getConfigManager().getSurfaceSize();
		PlanarYUVLuminanceSource source;
		if (surfaceSize != null && surfaceSize.x < surfaceSize.y) {
			source = cameraManager.buildRotatedLuminanceSource(data, width, height);
		} else {
			source = cameraManager.buildLuminanceSource(data, width, height);
		}
		if (source != null) {
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
			try {
				rawResult = multiFormatReader.decodeWithState(bitmap);
			} catch (ReaderException re) {
				// no code in this frame
			} finally {
				multiFormatReader.reset();
			}
		}

		Handler handler = callback.getHandler();
		if (handler == null) {
			return;
		}
		if (rawResult != null) {
			Message message = Message.obtain(handler, R.id.decode_succeeded, rawResult);
			Bundle bundle = new Bundle();
			int[] pixels = source.renderThumbnail();
			int thumbWidth = source.getThumbnailWidth();
			int thumbHeight = source.getThumbnailHeight();
			Bitmap thumbnail = Bitmap.createBitmap(pixels, 0, thumbWidth, thumbWidth, thumbHeight, Bitmap.Config.ARGB_8888);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			thumbnail.compress(Bitmap.CompressFormat.JPEG, 50, out);
			bundle.putByteArray("barcode_bitmap", out.toByteArray());
			message.setData(bundle);
			message.sendToTarget();
		} else {
			Message.obtain(handler, R.id.decode_failed).sendToTarget();
		}
	}

}

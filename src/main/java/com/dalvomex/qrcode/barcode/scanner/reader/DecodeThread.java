/*
 * Runs a background thread with its own Looper, where a DecodeMessageHandler decodes frames using
 * the hints built in the constructor. Callers get that handler through waitForHandler, which
 * blocks on a one-count latch until run() has created it.
 */
package com.dalvomex.qrcode.barcode.scanner.reader;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import app.history.BarcodeFormats;
import app.history.ScannerHost;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

final class DecodeThread extends Thread {

	private final ScannerHost callback;
	private final Map hints;
	private Handler handler;
	private final CountDownLatch latch;

	DecodeThread(ScannerHost callback, Collection decodeFormats, String characterSet, ResultPointCallback resultPointCallback) {
		this.callback = callback;
		latch = new CountDownLatch(1);
		hints = new EnumMap(DecodeHintType.class);

		// When no formats are given and the host is an Activity, Fragment or FragmentActivity,
		// decoding defaults to the 1D, QR, Aztec, Data Matrix and PDF417 sets. Other hosts pass
		// their formats through unchanged.
		if ((decodeFormats == null || decodeFormats.isEmpty()) && (
				(callback instanceof Activity)
				|| (callback instanceof androidx.fragment.app.Fragment)
				|| (callback instanceof androidx.fragment.app.FragmentActivity)
				)) {
			decodeFormats = EnumSet.noneOf(BarcodeFormat.class);
			decodeFormats.addAll(BarcodeFormats.upcEanFormats);
			decodeFormats.addAll(BarcodeFormats.otherOneDFormats);
			decodeFormats.addAll(BarcodeFormats.qrCodeFormats);
			decodeFormats.addAll(BarcodeFormats.aztecFormats);
			decodeFormats.addAll(BarcodeFormats.dataMatrixFormats);
			decodeFormats.addAll(BarcodeFormats.pdf417Formats);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS,decodeFormats);

		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		// The callback receives the possible result points found during decoding, which feed the
		// viewfinder.
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK,resultPointCallback);
	}

	Handler waitForHandler() {
		try {
			latch.await();
		} catch (InterruptedException e) {
		}
		return handler;
	}

	@Override
	public void run() {
		// The Looper must be prepared before the handler is created, so that the handler binds to
		// this thread. loop() then runs until the thread is told to quit.
		Looper.prepare();
		handler = new DecodeMessageHandler(callback, hints);
		latch.countDown();
		Looper.loop();
	}

}

package com.dalvomex.qrcode.barcode.scanner.reader;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

/**
 * Finishes the activity once the scanner has stayed resumed for five minutes, so a forgotten
 * scanner does not keep the camera and the screen on. Pausing or destroying cancels it.
 */
final class LifecycleHelper {

	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final FragmentActivity activity;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finishTask = new Runnable() {
		public void run() {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	};

	LifecycleHelper(FragmentActivity activity) {
		this.activity = activity;
	}

	void resume() {
		handler.removeCallbacks(finishTask);
		handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
	}

	void pause() {
		handler.removeCallbacks(finishTask);
	}

	void destroy() {
		handler.removeCallbacks(finishTask);
	}

}

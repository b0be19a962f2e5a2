/*
 * Passes each possible result point reported by the decoder straight to the ViewfinderView
 * supplied at construction.
 */
package com.dalvomex.qrcode.barcode.scanner.reader;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

final class ViewfinderResultCallback implements ResultPointCallback {

	private final ViewfinderView viewfinder;

	ViewfinderResultCallback(ViewfinderView viewfinder) {
		this.viewfinder = viewfinder;
	}

	@Override
	public void foundPossibleResultPoint(ResultPoint point) {
		viewfinder.addPossibleResultPoint(point);
	}

}

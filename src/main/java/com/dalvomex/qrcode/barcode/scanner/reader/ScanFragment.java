package com.dalvomex.qrcode.barcode.scanner.reader;

import android.hardware.Camera;

import java.util.Collection;
import java.util.EnumSet;

import app.history.BarcodeFormats;
import com.google.zxing.BarcodeFormat;

/**
 * The home scanner screen: CaptureFragment plus the scan-mode and torch controls that
 * MainFragmentActivity drives on the legacy camera.
 */
public class ScanFragment extends CaptureFragment {

	/**
	 * Starts in the stored scan mode, the one whose icon MainFragmentActivity shows.
	 */
	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setQrMode(activity.getSharedPreferences("SCANMODEDATA", android.content.Context.MODE_PRIVATE).getBoolean("QRSCAN_MODE", false));
	}

	/**
	 * true limits decoding to QR codes, false to 1D barcodes. The decode thread takes its formats
	 * when it starts, so a running decode handler is replaced by one with the new set.
	 */
	public void setQrMode(boolean qrMode) {
		Collection<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
		if (qrMode) {
			formats.addAll(BarcodeFormats.qrCodeFormats);
		} else {
			formats.addAll(BarcodeFormats.upcEanFormats);
			formats.addAll(BarcodeFormats.otherOneDFormats);
		}
		decodeFormats = formats;
		if (decodeHandler != null) {
			decodeHandler.quitSynchronously();
			decodeHandler = new DecodeHandler(this, decodeFormats, characterSet, cameraManager);
		}
	}

	public boolean isTorchAvailable() {
		return cameraManager != null && cameraManager.isTorchEnabled();
	}

	/**
	 * 1 while the camera's flash mode is torch, else 0.
	 */
	public int getTorchState() {
		if (cameraManager == null || cameraManager.getCamera() == null) {
			return 0;
		}
		String flashMode = cameraManager.getCamera().getParameters().getFlashMode();
		return Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode) ? 1 : 0;
	}

	public void setTorch(boolean on) {
		if (cameraManager == null || cameraManager.getCamera() == null) {
			return;
		}
		Camera camera = cameraManager.getCamera();
		Camera.Parameters parameters = camera.getParameters();
		parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
		camera.setParameters(parameters);
	}

}

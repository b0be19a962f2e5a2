package app.legacy;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

/**
 * Hands one preview frame to the handler set last, with the preview size as arg1 and arg2.
 */
final class PreviewFrameCallback implements Camera.PreviewCallback {
    private final CameraConfigurationManager configManager;
    private Handler handler;
    private int message;

    PreviewFrameCallback(CameraConfigurationManager configManager) {
        this.configManager = configManager;
    }

    void setHandler(Handler handler, int message) {
        this.handler = handler;
        this.message = message;
    }

    /**
     * Clearing the handler drops any further frames until setHandler is called again.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Point previewSize = configManager.getPreviewSize();
        if (handler != null && previewSize != null) {
            Message msg = handler.obtainMessage(message, previewSize.x, previewSize.y, data);
            msg.sendToTarget();
            handler = null;
        }
    }
}

/*
 * Forwards an autofocus result once to a Handler as a message carrying the success flag, delivered
 * 1.5 seconds later.
 */
package app.legacy;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

final class AutoFocusHandler implements Camera.AutoFocusCallback {
    private Handler handler;
    private int message;

    void setHandler(Handler handler, int message) {
        this.handler = handler;
        this.message = message;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (handler != null) {
            Message msg = handler.obtainMessage(message, success);
            handler.sendMessageDelayed(msg, 1500L);
            // Clearing the handler makes later autofocus results drop until setHandler is called
            // again.
            handler = null;
        }
    }
}

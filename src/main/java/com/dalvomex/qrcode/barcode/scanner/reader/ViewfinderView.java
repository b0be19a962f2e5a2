package com.dalvomex.qrcode.barcode.scanner.reader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import app.legacy.CameraManager;
import com.google.zxing.ResultPoint;

/**
 * Drawn over the camera preview: dims everything outside the camera manager's framing rect, frames
 * it, and marks the possible result points the decoder reports for the current scan.
 */
public class ViewfinderView extends View {
    private static final int MAX_RESULT_POINTS = 20;

    private CameraManager cameraManager;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>();

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }//C'tor

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    /**
     * Starts a new scan: the points of the last one are dropped and the view is redrawn.
     */
    public void drawViewfinder() {
        synchronized (possibleResultPoints) {
            possibleResultPoints.clear();
        }
        invalidate();
    }

    /**
     * Called on the decode thread, so the redraw is posted. Only the latest points are kept.
     */
    public void addPossibleResultPoint(ResultPoint point) {
        synchronized (possibleResultPoints) {
            possibleResultPoints.add(point);
            if (possibleResultPoints.size() > MAX_RESULT_POINTS) {
                possibleResultPoints.remove(0);
            }
        }
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (cameraManager == null) {
            return;
        }
        Rect frame = cameraManager.getFramingRect();
        if (frame == null) {
            return;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Dim the area outside the framing rect
        paint.setColor(ContextCompat.getColor(getContext(), R.color.mask_color));
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        // Frame border
        paint.setColor(Color.WHITE);
        canvas.drawRect(frame.left, frame.top, frame.right, frame.top + 2, paint);
        canvas.drawRect(frame.left, frame.bottom - 2, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + 2, frame.bottom, paint);
        canvas.drawRect(frame.right - 2, frame.top, frame.right, frame.bottom, paint);

        // Points are in preview coordinates inside the framing rect, so they are scaled to it; on a
        // portrait surface the decoder reads the rect rotated, so x and y swap. The preview rect is
        // read only once the decoder has reported points, so it is already set.
        synchronized (possibleResultPoints) {
            if (possibleResultPoints.isEmpty()) {
                return;
            }
            Rect previewFrame = cameraManager.getFramingRectInPreview();
            if (previewFrame == null || previewFrame.width() == 0 || previewFrame.height() == 0) {
                return;
            }
            float scaleX = frame.width() / (float) previewFrame.width();
            float scaleY = frame.height() / (float) previewFrame.height();
            paint.setColor(Color.YELLOW);
            Point surfaceSize = cameraManager.getConfigManager().getSurfaceSize();
            boolean rotated = surfaceSize != null && surfaceSize.x < surfaceSize.y;
            for (ResultPoint point : possibleResultPoints) {
                float x = rotated ? point.getY() : point.getX();
                float y = rotated ? point.getX() : point.getY();
                canvas.drawCircle(frame.left + x * scaleX, frame.top + y * scaleY, 6.0f, paint);
            }
        }
    }
}

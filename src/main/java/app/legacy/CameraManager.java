/*
 * Drives a single legacy camera (id 0) for scanning: open, configure, start and stop preview,
 * autofocus and one-shot frames. openDriver must come before configure. configure initializes
 * sizes once, detects torch support, applies camera parameters and computes the display
 * orientation that startPreview uses. The framing rect in surface coordinates and its mapping into
 * preview coordinates are computed lazily and cached until closeDriver or setManualFramingRect.
 * They bound the luminance sources built from preview frames.
 */
package app.legacy;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

import com.google.zxing.PlanarYUVLuminanceSource;

public final class CameraManager {
    private final Context context;
    private final CameraConfigurationManager configManager;
    private final AutoFocusHandler autoFocusCallback;
    private final PreviewFrameCallback previewCallback;
    private Camera camera;
    /**
     * Cached framing rect in surface pixels; null means recompute on next request.
     */
    private Rect framingRect;
    /**
     * Cached framing rect scaled into preview pixels.
     */
    private Rect framingRectInPreview;
    /**
     * Set once by the first configure; closeDriver does not reset it.
     */
    private boolean initialized;
    /**
     * Guards autofocus and frame requests, and prevents a double start or stop.
     */
    private boolean previewing;
    private boolean torchEnabled;
    private int requestedWidth;
    private int requestedHeight;
    /**
     * When set, it replaces the surface size as the screen size used to map the framing rect.
     */
    private Point requestedResolution;
    /**
     * Display orientation in degrees, computed by configure.
     */
    private int orientation;
    /**
     * Alternates between 0 and 1 so successive autofocus requests switch between narrow and
     * default focus areas.
     */
    private int invertState;

    public CameraManager(Context context) {
        this.context = context;
        configManager = new CameraConfigurationManager(context);
        previewCallback = new PreviewFrameCallback(configManager);
        autoFocusCallback = new AutoFocusHandler();
    }

    /**
     * Crops the frame to the preview-space framing rect; null when that rect cannot be computed.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview();
        if (rect == null) {
            return null;
        }
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                rect.width(), rect.height(), false);
    }

    /**
     * Swaps the rect's axes for frames whose rows and columns are transposed relative to the rect.
     */
    public PlanarYUVLuminanceSource buildRotatedLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview();
        if (rect == null) {
            return null;
        }
        return new PlanarYUVLuminanceSource(data, width, height, rect.top, rect.left,
                rect.height(), rect.width(), false);
    }

    /**
     * Clearing both cached rects makes the next request recompute them.
     */
    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            framingRect = null;
            framingRectInPreview = null;
        }
    }

    public Camera getCamera() {
        return camera;
    }

    public CameraConfigurationManager getConfigManager() {
        return configManager;
    }

    public boolean isTorchEnabled() {
        return torchEnabled;
    }

    /**
     * The default square is 2/3 of the height on a landscape surface and 7/11 of the width on a
     * portrait one. For example, 1080x1920 gives 687; a square surface keeps half by half. Stored
     * preferences override these values. Oversize values are clamped to the surface width minus
     * 10, or to 60% of the surface height, and the rect is centered. The rect is kept, and so is
     * one set by setManualFramingRect, until closeDriver. Without a surface size, an uncached
     * 50x50 rect at the origin is returned.
     */
    public Rect getFramingRect() {
        if (framingRect != null) {
            return framingRect;
        }
        if(configManager != null && configManager.getSurfaceSize() != null){
            Point surfaceSize = configManager.getSurfaceSize();
            int width = surfaceSize.x / 2;
            int height = surfaceSize.y / 2;
            if (width > height) {
                height = surfaceSize.y * 2 / 3;
                width = surfaceSize.y * 2 / 3;
            } else if (height > width) {
                height = surfaceSize.x * 7 / 11;
                width = surfaceSize.x * 7 / 11;
            }
            SharedPreferences sharedPreferences = context.getSharedPreferences("SCANDATA",
                    Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                width = sharedPreferences.getInt("SCAN_WIDTH", width);
                height = sharedPreferences.getInt("SCAN_HEIGHT", height);
                // Both end up equal to the stored height: width takes height, then height takes
                // that same value.
                if (width < height) {
                    width = height;
                    height = width;
                }
            }
            if (width > surfaceSize.x) {
                width = surfaceSize.x - 10;
            }
            if (height > surfaceSize.y) {
                height = surfaceSize.y * 6 / 10;
            }
            // Continuing the 1080x1920 example with 687: left = (1080-687)/2 = 196, top =
            // (1920-687)/2 = 616.
            int left = (surfaceSize.x - width) / 2;
            int top = (surfaceSize.y - height) / 2;
            framingRect = new Rect(left, top, left + width, top + height);
            return framingRect;
        }
        return new Rect(0,0,50,50);
    }

    /**
     * Returns null when the rect starts at left 0 (including the 50x50 fallback) or when either
     * resolution is below 88 in a dimension; null results are not cached. On a portrait screen,
     * the preview's width runs along the screen's height, so the axes swap. Example: screen
     * 1080x1920, preview 1280x720, left 196 becomes 196*720/1080 = 130 and top 616 becomes
     * 616*1280/1920 = 410.
     */
    public Rect getFramingRectInPreview() {
        if (framingRectInPreview == null) {
            Rect framingRect = getFramingRect();
            if (framingRect == null || framingRect.left == 0) {
                return null;
            }
            Rect rect = new Rect(framingRect);
            Point cameraResolution = configManager.getPreviewSize();
            Point screenResolution = requestedResolution;
            if (screenResolution == null) {
                screenResolution = configManager.getSurfaceSize();
            }
            if (cameraResolution == null || screenResolution == null || cameraResolution.x < 88 || cameraResolution.y < 88 || screenResolution.x < 88 || screenResolution.y < 88) {
                return null;
            }
            int previewWidth = cameraResolution.x;
            int previewHeight = cameraResolution.y;
            if (screenResolution.x < screenResolution.y) {
                rect.left = rect.left * previewHeight / screenResolution.x;
                rect.right = rect.right * previewHeight / screenResolution.x;
                rect.top = rect.top * previewWidth / screenResolution.y;
                rect.bottom = rect.bottom * previewWidth / screenResolution.y;
            } else {
                rect.left = rect.left * previewWidth / screenResolution.x;
                rect.right = rect.right * previewWidth / screenResolution.x;
                rect.top = rect.top * previewHeight / screenResolution.y;
                rect.bottom = rect.bottom * previewHeight / screenResolution.y;
            }
            framingRectInPreview = rect;
        }
        return framingRectInPreview;
    }

    /**
     * Opens camera 0 only if none is held yet, so repeated calls reuse it; the holder is attached
     * each time.
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open(0);
        }
        if (camera == null) {
            throw new IOException();
        }
        camera.setPreviewDisplay(holder);
    }

    /**
     * Sizes are initialized only on the first call, and any pending manual rect is applied then.
     * Torch support is true only if FLASH_MODE_TORCH is listed; errors leave it false. The front
     * camera compensates for mirroring: sensor 270 with display 90 gives 0. A back
     * camera with sensor 90 and display 0 gives 90.
     */
    public void configure(SurfaceHolder holder) throws IOException {
        Camera selectedCamera = camera;
        if (selectedCamera == null) {
            throw new IOException();
        }
        if (!initialized) {
            initialized = true;
            configManager.initFromCamera(selectedCamera, holder);
            if (requestedWidth > 0 && requestedHeight > 0) {
                setManualFramingRect(requestedWidth, requestedHeight);
                requestedWidth = 0;
                requestedHeight = 0;
            }
        }
        // Torch support is recomputed on every call.
        try {
            torchEnabled = false;
            List flashModes = camera.getParameters().getSupportedFlashModes();
            if (flashModes != null) {
                for (int i = 0; i < flashModes.size(); i++) {
                    if (flashModes.get(i) != null && flashModes.get(i).equals(Camera.Parameters.FLASH_MODE_TORCH)){
                        torchEnabled = true;
                    }
                }
            }
        } catch (Exception ex) {
        }
        configManager.configureCamera(selectedCamera);
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Orientation data is read from camera 0, the same id openDriver opens.
        Camera.getCameraInfo(0, info);
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int degrees = 0;
        switch (display.getRotation()) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Another front-camera trace: sensor 270 with display 0 gives (360 - 270) % 360 = 90.
            orientation = (360 - (degrees + info.orientation) % 360) % 360;
        } else {
            // Back camera: sensor 90 with display 270 gives (90 - 270 + 360) % 360 = 180.
            orientation = (info.orientation - degrees + 360) % 360;
        }
    }

    /**
     * Does nothing unless a camera is open and previewing. Each call flips the focus areas before
     * starting autofocus, and the handler gets its message 1.5 seconds after the result. Any
     * exception ends the call silently.
     */
    public void requestAutoFocus(Handler handler, int message) {
        Camera camera = this.camera;
        if (camera == null || !previewing) {
            return;
        }
        try {
            Camera.Parameters cameraParams;
            if (configManager != null) {
                cameraParams = camera.getParameters();
                if (cameraParams != null && invertState == 0) {
                    this.invertState = 1;
                    CameraConfigurationManager.setNarrowFocusAreas(cameraParams);
                    this.camera.setParameters(cameraParams);
                } else if (cameraParams != null && this.invertState == 1) {
                    this.invertState = 0;
                    CameraConfigurationManager.setDefaultFocusAreas(cameraParams);
                    this.camera.setParameters(cameraParams);
                }
            }
            autoFocusCallback.setHandler(handler, message);
            camera.autoFocus(autoFocusCallback);
        } catch (Exception ignored) {
        }
    }

    /**
     * Registers a one-shot callback, so each request yields at most one frame.
     */
    public void requestPreviewFrame(Handler handler, int message) {
        Camera camera = this.camera;
        if (camera == null || !previewing) {
            return;
        }
        if (handler == null || previewCallback == null) {
            return;
        }
        previewCallback.setHandler(handler, message);
        camera.setOneShotPreviewCallback(previewCallback);
    }

    /**
     * The minimum height is a third of the surface's shorter side. A smaller height discards the
     * manual rect and rebuilds the default one. Otherwise width is raised to at least height and
     * the rect is centered, without clamping. Example: surface 1080x1920 gives a minimum of 360;
     * 300x400 becomes 400x400 at left 340, top 760. The surface size must already exist, so
     * configure must have run.
     */
    public void setManualFramingRect(int width, int height) {
        int defaultSize = configManager.getSurfaceSize().x / 3;
        if (configManager.getSurfaceSize().x > configManager.getSurfaceSize().y) {
            defaultSize = configManager.getSurfaceSize().y / 3;
        }
        if (height < defaultSize) {
            framingRect = null;
            getFramingRect();
            framingRectInPreview = null;
            return;
        }
        if (width < height) {
            width = height;
        }
        Point surfaceSize = configManager.getSurfaceSize();
        int left = (surfaceSize.x - width) / 2;
        int top = (surfaceSize.y - height) / 2;
        framingRect = new Rect(left, top, left + width, top + height);
        framingRectInPreview = null;
    }

    /**
     * The same Point is reused across calls; a preview rect already cached is not recomputed by
     * this.
     */
    public void setManualResolution(int width, int height) {
        if (this.requestedResolution == null) {
            this.requestedResolution = new Point();
        }
        this.requestedResolution.x = width;
        this.requestedResolution.y = height;
    }

    /**
     * Applies the orientation from the last configure before starting.
     */
    public void startPreview() {
        Camera camera = this.camera;
        if (camera != null && !previewing) {
            camera.setDisplayOrientation(orientation);
            camera.startPreview();
            previewing = true;
        }
    }

    /**
     * Clearing both handlers keeps late preview or autofocus callbacks from posting messages after
     * the stop.
     */
    public void stopPreview() {
        Camera camera = this.camera;
        if (camera != null && previewing) {
            camera.stopPreview();
            previewCallback.setHandler(null, 0);
            autoFocusCallback.setHandler(null, 0);
            previewing = false;
        }
    }
}

/*
 * Picks a preview size and sets focus for the legacy Camera API. initFromCamera records the
 * surface size and chooses a preview size. configureCamera must follow it: it applies focus mode,
 * focus areas and that preview size, then stores whatever size the camera actually accepted. The
 * static area helpers set one centered focus area and one metering area when the device supports
 * them.
 */
package app.legacy;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class CameraConfigurationManager {
    private final Context context;
    private Point surfaceSize;
    private Point previewSize;

    public CameraConfigurationManager(Context context) {
        this.context = context;
    }

    /**
     * A square area centered at the origin with weight 1; radius 300 gives the rect -300,-300 to
     * 300,300.
     */
    private static List buildFocusArea(int radius) {
        return Collections.singletonList(new Camera.Area(new Rect(-radius, -radius, radius, radius), 1));
    }

    /**
     * First it looks for the largest supported size, by area, whose short-to-long side ratio
     * exactly equals the display's. If none matches, it takes the largest size in range regardless
     * of ratio. Both passes start from the camera's current preview size, so a candidate must beat
     * that area.
     */
    private Point chooseOptimalPreviewSize(Camera.Parameters parameters) {
        Point displaySize = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(displaySize);
        // The short side over the long side, so orientation does not matter; 1080x2340 gives about
        // 0.4615.
        double targetRatio = displaySize.x > displaySize.y ? ((double) displaySize.y / displaySize.x) : ((double) displaySize.x / displaySize.y);
        boolean found = false;
        Camera.Size size = parameters.getPreviewSize();
        int bestWidth = size.width;
        int bestHeight = size.height;
        try {
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            for (Camera.Size candidate : sizes) {
                // Only candidates with an area between 307200 and 2073600 pixels are considered.
                if (candidate.height * candidate.width > 2073600 || candidate.height * candidate.width < 307200) {
                    continue;
                }
                double ratio = candidate.width > candidate.height ? ((double) candidate.height / candidate.width) : ((double) candidate.width / candidate.height);
                // Exact double equality: a 1280x720 candidate (0.5625) does not match a 1080x2340
                // display.
                if (ratio == targetRatio) {
                    found = true;
                    // A candidate also replaces the best when the current best exceeds the upper
                    // area bound, so an oversized starting size is always replaced by the first
                    // candidate in range.
                    if ((candidate.height * candidate.width) > bestWidth * bestHeight
                            || 2073600 < bestWidth * bestHeight) {
                        bestWidth = candidate.width;
                        bestHeight = candidate.height;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        if (found) {
            return new Point(bestWidth, bestHeight);
        }
        // Fallback pass, reached only when no ratio matched; it ignores the ratio.
        try {
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            for (Camera.Size candidate : sizes) {
                if (candidate.height * candidate.width > 2073600 || candidate.height * candidate.width < 307200) {
                    continue;
                }
                if ((candidate.height * candidate.width) > bestWidth * bestHeight
                        || 2073600 < bestWidth * bestHeight) {
                    bestWidth = candidate.width;
                    bestHeight = candidate.height;
                }
            }
        } catch (Exception ignored) {
        }
        return new Point(bestWidth, bestHeight);
    }

    /**
     * Returns the first preferred mode that the device lists, in argument order; null when the
     * list is null or none match.
     */
    private static String findFirstSupported(Collection supportedModes, String... preferred) {
        String result = null;
        if (supportedModes != null) {
            for (String s : preferred) {
                if (supportedModes.contains(s)) {
                    result = s;
                    break;
                }
            }
        }
        return result;
    }

    public static void setWideFocusAreas(Camera.Parameters parameters) {
        if (parameters.getMaxNumFocusAreas() > 0) {
            parameters.setFocusAreas(buildFocusArea(300));
        }
        if (parameters.getMaxNumMeteringAreas() > 0) {
            parameters.setMeteringAreas(buildFocusArea(100));
        }
    }

    /**
     * Same as the wide setting except for a focus radius of 150 instead of 300.
     */
    public static void setNarrowFocusAreas(Camera.Parameters parameters) {
        if (parameters.getMaxNumFocusAreas() > 0) {
            parameters.setFocusAreas(buildFocusArea(150));
        }
        if (parameters.getMaxNumMeteringAreas() > 0) {
            parameters.setMeteringAreas(buildFocusArea(100));
        }
    }

    public static void setDefaultFocusAreas(Camera.Parameters parameters) {
        if (parameters.getMaxNumFocusAreas() > 0) {
            parameters.setFocusAreas(buildFocusArea(300));
        }
        if (parameters.getMaxNumMeteringAreas() > 0) {
            parameters.setMeteringAreas(buildFocusArea(100));
        }
    }

    public Point getPreviewSize() {
        return previewSize;
    }

    public Point getSurfaceSize() {
        return surfaceSize;
    }

    /**
     * The surface size comes from the holder's frame. It falls back to the display size when there
     * is no holder or the frame width is 0.
     */
    void initFromCamera(Camera camera, SurfaceHolder holder) {
        Camera.Parameters parameters = camera.getParameters();
        Point surfaceSize = new Point();
        Point displaySize = new Point();
        surfaceSize.x = 0;
        if (holder != null) {
            android.graphics.Rect surfaceFrame = holder.getSurfaceFrame();
            surfaceSize.x = surfaceFrame.width();
            surfaceSize.y = surfaceFrame.height();
        }

        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(displaySize);
        if (surfaceSize.x == 0) {
            surfaceSize.x = displaySize.x;
            surfaceSize.y = displaySize.y;
        }
        this.surfaceSize = surfaceSize;
        this.previewSize = chooseOptimalPreviewSize(parameters);
    }

    /**
     * Expects initFromCamera to have set previewSize. Focus settings and preview size go in
     * separate get/set rounds, so a rejected focus setting does not keep the preview size from
     * being applied.
     */
    void configureCamera(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        if (parameters == null) {
            return;
        }
        try {
            String focusMode = findFirstSupported(parameters.getSupportedFocusModes(), Camera.Parameters.FOCUS_MODE_AUTO, Camera.Parameters.FOCUS_MODE_MACRO);
            if (focusMode != null) {
                parameters.setFocusMode(focusMode);
            }
            setWideFocusAreas(parameters);
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            parameters = camera.getParameters();
            parameters.setPreviewSize(previewSize.x, previewSize.y);
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reads back the size the camera really uses and writes it into the same Point that
        // getPreviewSize returns.
        Camera.Parameters cameraParameters = camera.getParameters();
        Camera.Size size = cameraParameters.getPreviewSize();
        if (size != null) {
            if ((previewSize.x != size.width) || (previewSize.y != size.height)) {
                previewSize.x = size.width;
                previewSize.y = size.height;
            }
        }
    }
}

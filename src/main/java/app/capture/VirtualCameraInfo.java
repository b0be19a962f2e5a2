/*
 * Camera info for a virtual camera that wraps a real camera's info, with its own id and a settable
 * offset subtracted from every sensor rotation. Both rotation getters go through the offset path;
 * the no-argument one uses relative rotation 0.
 */
package app.capture;

import app.camera.CameraInfoInternal;
import app.camera.BaseCameraInfo;

import app.util.CameraUtil;

import java.util.UUID;

public class VirtualCameraInfo extends BaseCameraInfo {
    private final String cameraId;
    private int sensorRotationOffset;

    VirtualCameraInfo(CameraInfoInternal cameraInfoInternal) {
        super(cameraInfoInternal);
        // A random UUID makes each instance's id unique, even for two wrappers of the same camera.
        cameraId = "virtual-" + cameraInfoInternal.getCameraId() + "-"
                + UUID.randomUUID().toString();
    }

    @Override
    public int getSensorRotationDegrees() {
        return getSensorRotationDegrees(0);
    }

    @Override
    public String getCameraId() {
        return cameraId;
    }

    @Override
    public int getSensorRotationDegrees(int relativeRotation) {
        // Example: base 90 with offset 180 gives -90 before normalizing.
        return CameraUtil.normalizeRotation(super.getSensorRotationDegrees(relativeRotation) - sensorRotationOffset);
    }

    void setSensorRotationOffset(int offset) {
        sensorRotationOffset = offset;
    }
}

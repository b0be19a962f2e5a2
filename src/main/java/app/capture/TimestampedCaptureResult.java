/*
 * Wraps either another CameraCaptureResult or a bare timestamp, always alongside a tag bundle.
 * With a delegate, the timestamp and the AE, AF, flash and result states come from it; without
 * one, each state is UNKNOWN and the stored timestamp is used. Metadata population and the raw
 * CaptureResult go through CaptureResultRecord with this object.
 */
package app.capture;

import app.camera.TagBundle;
import app.camera.CameraCaptureResult;
import app.camera.CaptureResultRecord;
import app.camera.CaptureResultState;
import app.camera.FlashState;
import app.camera.AfState;
import app.camera.AeState;
import app.util.Metadata;

import android.hardware.camera2.CaptureResult;

public class TimestampedCaptureResult implements CameraCaptureResult {
    /**
     * Null when the instance was built from a bare timestamp.
     */
    private final CameraCaptureResult delegate;
    /**
     * -1 marks that no timestamp was given; the delegate constructor always stores it.
     */
    private final long timestamp;
    private final TagBundle tagBundle;

    public TimestampedCaptureResult(TagBundle tagBundle, CameraCaptureResult cameraCaptureResult) {
        this(cameraCaptureResult, tagBundle, -1L);
    }

    @Override
    public void populateMetadata(Metadata.Builder builder) {
        CaptureResultRecord.populateMetadata(this, builder);
    }

    @Override
    public TagBundle getTagBundle() {
        return tagBundle;
    }

    /**
     * The delegate takes precedence. Without one, -1 means no timestamp exists, so this throws.
     */
    @Override
    public long getTimestamp() {
        if (delegate != null) {
            return delegate.getTimestamp();
        }
        if (timestamp != -1L) {
            return timestamp;
        }
        throw new IllegalStateException("No timestamp is available.");
    }

    @Override
    public CaptureResultState getCaptureResultState() {
        return delegate != null ? delegate.getCaptureResultState() : CaptureResultState.UNKNOWN;
    }

    @Override
    public AeState getAeState() {
        return delegate != null ? delegate.getAeState() : AeState.UNKNOWN;
    }

    @Override
    public AfState getAfState() {
        return delegate != null ? delegate.getAfState() : AfState.UNKNOWN;
    }

    @Override
    public CaptureResult getCaptureResult() {
        return CaptureResultRecord.getCaptureResult(this);
    }

    @Override
    public FlashState getFlashState() {
        return delegate != null ? delegate.getFlashState() : FlashState.UNKNOWN;
    }

    public TimestampedCaptureResult(TagBundle tagBundle, long timestamp) {
        this(null, tagBundle, timestamp);
    }

    /**
     * Both public constructors lead here: one passes timestamp -1, the other a null delegate.
     */
    private TimestampedCaptureResult(CameraCaptureResult cameraCaptureResult, TagBundle tagBundle, long timestamp) {
        delegate = cameraCaptureResult;
        this.tagBundle = tagBundle;
        this.timestamp = timestamp;
    }
}

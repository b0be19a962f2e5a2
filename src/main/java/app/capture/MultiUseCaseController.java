/*
 * Shares one or two camera streams among a set of use cases, computing each use case's surface
 * settings and relaying capture state back to them. The constructor merges every use case's config
 * against the primary camera, builds a ResolutionSelector per camera over those merged configs,
 * and marks every use case detached with its own CaptureCallbackAdapter. buildCaptureResultsSingle
 * or buildCaptureResults produce the SurfaceConfig maps, and updateSessionParams stores the
 * CaptureSessionHandles that the listener callbacks later look up. The callbacks must run on the
 * main thread; they use attachedStates to decide whether to submit a use case's repeating request
 * or disconnect its session.
 */
package app.capture;

import app.camera.CameraInternal;
import app.camera.CameraCaptureCallback;
import app.camera.CameraCaptureResult;
import app.camera.CaptureRequestConfig;
import app.camera.ConfigKeys;
import app.camera.ConfigOptions;
import app.camera.ImageOutputConfig;
import app.camera.MutableOptions;
import app.camera.SessionInternal;
import app.camera.UseCaseConfigFactory;
import app.util.CameraUtil;
import app.util.Threads;
import app.pairing.ConfigCombiner;
import app.session.CaptureSessionHandle;
import app.output.SurfaceConfig;
import app.check.Checks;

import android.graphics.Rect;
import android.util.Pair;
import android.util.Size;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import app.core.UseCase;
import app.core.Preview;
import app.core.DynamicRange;
import app.core.StreamUseCase;

class MultiUseCaseController implements UseCase.StateChangeListener {
    /**
     * One CaptureCallbackAdapter per use case, created in the constructor; bind and unbind use it,
     * and each surface computation updates its rotation.
     */
    private final Map sessionStates = new HashMap();
    /**
     * Boolean attach flag per use case, false at construction; only onUseCaseActive and
     * onUseCaseInactive change it. isAttached throws for a use case that was not in the
     * constructor's set.
     */
    final Map attachedStates = new HashMap();
    /**
     * UseCase to CaptureSessionHandle, replaced as a whole by updateSessionParams;
     * getCaptureSession throws if a use case has no entry yet.
     */
    final Map captureResults = new HashMap();
    /**
     * The distinct merged configs. Being a HashSet, configs that are equal collapse to one entry;
     * both selectors and applyChildParameters read this same set.
     */
    private final Set mergedConfigs;
    final Set useCases;
    private final ResolutionSelector primaryConfigManager;
    /**
     * Stays null when no second camera is given; buildCaptureResults checks secondCamera before
     * passing it on.
     */
    private ResolutionSelector secondaryConfigManager;
    private final CameraInternal camera;
    private final CameraInternal secondCamera;
    private final Map useCaseConfigs;
    /**
     * The anonymous callback reads useCases only when a capture completes, after the constructor
     * has assigned the field.
     */
    private final CameraCaptureCallback stateCallback = createStateCallback();
    private final UseCaseConfigFactory useCaseConfigFactory;

    MultiUseCaseController(CameraInternal primaryCamera, CameraInternal otherCamera, Set useCases, UseCaseConfigFactory useCaseConfigFactory, CaptureSharing.ExecutorProvider executorProvider) {
        camera = primaryCamera;
        secondCamera = otherCamera;
        this.useCaseConfigFactory = useCaseConfigFactory;

        this.useCases = useCases;
        // Configs are merged against the primary camera's info only, and the secondary selector
        // reuses them.
        useCaseConfigs = buildUseCaseConfigs(primaryCamera, useCases, useCaseConfigFactory);
        mergedConfigs = new HashSet(useCaseConfigs.values());

        primaryConfigManager = new ResolutionSelector(primaryCamera, mergedConfigs);
        if (otherCamera != null) {
            secondaryConfigManager = new ResolutionSelector(otherCamera, mergedConfigs);
        }

        for (UseCase useCase : (Set<UseCase>) useCases) {
            attachedStates.put(useCase, Boolean.FALSE);
            sessionStates.put(useCase, new CaptureCallbackAdapter(primaryCamera, this, executorProvider));
        }
    }

    Set getUseCaseSet() {
        return useCases;
    }

    /**
     * Returns the highest getPriority(0) value over the configs, starting from 0, so an empty set
     * gives 0; priorities 1 and 3 give 3.
     */
    private static int maxDynamicRange(Set configs) {
        int result = 0;
        for (ConfigOptions config : (Set<ConfigOptions>) configs) {
            result = Math.max(result, config.getPriority(0));
        }
        return result;
    }

    /**
     * Throws NullPointerException until updateSessionParams has stored a session for this use
     * case.
     */
    private CaptureSessionHandle getCaptureSession(UseCase useCase) {
        CaptureSessionHandle session = (CaptureSessionHandle) captureResults.get(useCase);
        Objects.requireNonNull(session);
        return session;
    }

    private boolean isAttached(UseCase useCase) {
        Boolean attached = (Boolean) attachedStates.get(useCase);
        Objects.requireNonNull(attached);
        return attached;
    }

    /**
     * Each repeating callback of the session gets its own wrapper, which pairs the repeating
     * config's tag bundle with the camera result and keeps the same capture id n.
     */
    static void notifyRepeatingCapture(
            CameraCaptureResult cameraCaptureResult,
            SessionInternal sessionInternal,
            int n) {
        for (CameraCaptureCallback callback : (List<CameraCaptureCallback>) sessionInternal.getRepeatingCallbacks()) {
            callback.onCaptureCompleted(n, new TimestampedCaptureResult(
                    sessionInternal.getRepeatingConfig().getTagBundle(), cameraCaptureResult));
        }
    }

    /**
     * Merges each use case's default config (built with the factory) against the given camera's
     * info and keys the result by use case.
     */
    private static Map buildUseCaseConfigs(
            CameraInternal camera, Set useCases, UseCaseConfigFactory factory) {
        Map map = new HashMap();
        for (UseCase useCase : (Set<UseCase>) useCases) {
            ConfigOptions configs = useCase.mergeConfigs(camera.getCameraInfo(),
                    null, useCase.getDefaultConfig(true, factory));
            map.put(useCase, configs);
        }
        return map;
    }

    /**
     * The crop and size are chosen in the session's crop rectangle and rotation. The size is then
     * passed through rotateSize with the final surface rotation. For example, session 90 + surface
     * 0 - sensor 270 gives -180 before normalizing. The flip flag is an XOR, so a mirrored
     * transform cancels a use case that itself requires mirroring.
     */
    private SurfaceConfig buildCaptureResultsSingle(UseCase useCase, ResolutionSelector selector, CameraInternal camera, CaptureSessionHandle session, int rotation, boolean orientation) {
        // Sensor rotation of the camera passed in, which in the dual path is the secondary one;
        // the surface rotation below always uses the primary.
        int sensorRotationDegrees = camera.getCameraInfoInternal().getSensorRotationDegrees(rotation);
        boolean mirrored = CameraUtil.isMirrored(session.getTransform());
        ConfigOptions options = (ConfigOptions) useCaseConfigs.get(useCase);
        Objects.requireNonNull(options);
        Pair rectSizePair = selector.selectCropRectAndSize(options, session.getCropRect(), CameraUtil.getRotationDegrees(session.getTransform()), orientation);
        Rect rect = (Rect) rectSizePair.first;
        Size size = (Size) rectSizePair.second;

        // The surface rotation always comes from the primary camera.
        int surfaceRotationDegrees = getSurfaceRotation(useCase, this.camera);
        // In the dual-camera path this runs twice per use case, but both calls store the same
        // value because the surface rotation ignores the camera argument.
        CaptureCallbackAdapter captureCallbackAdapter = (CaptureCallbackAdapter) sessionStates.get(useCase);
        Objects.requireNonNull(captureCallbackAdapter);
        captureCallbackAdapter.setRotationDegrees(surfaceRotationDegrees);

        // Another trace: session 0 + surface 270 - sensor 90 gives 180, and that rotation is also
        // stored in the returned SurfaceConfig.
        int cameraSurfaceRotationDegrees = CameraUtil.normalizeRotation(session.getRotationDegrees() + surfaceRotationDegrees - sensorRotationDegrees);
        int outputType = getOutputType(useCase);
        int imageFormat = getImageFormat(useCase);
        size = CameraUtil.rotateSize(size, cameraSurfaceRotationDegrees);
        boolean shouldFlip = useCase.isMirroringRequired(camera);
        return SurfaceConfig.create(outputType, imageFormat, rect, size, cameraSurfaceRotationDegrees, shouldFlip ^ mirrored);
    }

    /**
     * The session is invalidated before the new request is set. If setProvider throws, the
     * session's error listener, when present, gets SESSION_ERROR_SURFACE_NEEDS_RESET; without a
     * listener the failure is dropped.
     */
    private static void submitRequest(CaptureSessionHandle session, CaptureRequestConfig request, SessionInternal sessionInternal) {
        session.invalidate();
        try {
            session.setProvider(request);
        } catch (CaptureRequestConfig.CaptureRequestException e) {
            if (sessionInternal.getErrorListener() != null) {
                sessionInternal.getErrorListener().onError(sessionInternal,
                        SessionInternal.SessionError.
                                SESSION_ERROR_SURFACE_NEEDS_RESET);
            }
        }
    }

    // 256 is ImageFormat.JPEG, 34 is ImageFormat.PRIVATE
    private static int getImageFormat(UseCase useCase) {
        return useCase instanceof Preview ? 256 : 34;
    }

    /**
     * Reads the target rotation from the use case's current config (0 when unset) and turns it
     * into degrees through the camera's sensor-rotation lookup; the current config must be an
     * ImageOutputConfig or the cast throws.
     */
    private int getSurfaceRotation(UseCase useCase, CameraInternal camera) {
        ImageOutputConfig imageOutputConfig = (ImageOutputConfig) useCase.getCurrentConfig();
        int targetRotation = imageOutputConfig.getTargetRotation(0);
        return camera.getCameraInfoInternal().getSensorRotationDegrees(targetRotation);
    }

    /**
     * A Preview takes its session's surfaces and any other use case takes its repeating config's
     * surfaces. The check allows at most one; an empty list gives null, which callers read as no
     * stream to run.
     */
    static CaptureRequestConfig getRepeatingRequest(UseCase useCase) {
        List configs;
        if (useCase instanceof Preview) {
            configs = useCase.getSession().getSurfaces();
        } else {
            configs = useCase.getSession().getRepeatingConfig().getSurfaces();
        }

        Checks.check(configs.size() <= 1);
        if (configs.size() == 1) {
            return (CaptureRequestConfig) configs.get(0);
        }
        return null;
    }

    /**
     * StreamUseCase is tested first, so a use case that is also a Preview gets 1.
     */
    private static int getOutputType(UseCase useCase) {
        return useCase instanceof StreamUseCase ? 1 : useCase instanceof Preview ? 4 : 2;
    }

    /**
     * Single-camera variant: every use case goes through the primary selector and primary camera,
     * and keepAR is passed on as the orientation flag.
     */
    Map buildCaptureResultsSingle(
            CaptureSessionHandle session, int rotation, boolean keepAR) {
        Map results = new HashMap();
        for (UseCase useCase : (Set<UseCase>) useCases) {
            results.put(useCase, buildCaptureResultsSingle(useCase, primaryConfigManager, camera, session, rotation, keepAR));
        }
        return results;
    }

    /**
     * For each use case, computes one SurfaceConfig per camera and combines the pair. It needs a
     * second camera: without one, the first iteration throws. An empty use-case set returns an
     * empty map.
     */
    Map buildCaptureResults(
            CaptureSessionHandle primarySession,
            CaptureSessionHandle secondarySession,
            int rotation, boolean orientation) {
        Map results = new HashMap();
        for (UseCase useCase : (Set<UseCase>) useCases) {
            SurfaceConfig surfaceConfig = buildCaptureResultsSingle(useCase, primaryConfigManager, camera, primarySession, rotation, orientation);

            Objects.requireNonNull(secondCamera);
            SurfaceConfig otherSurfaceConfig = buildCaptureResultsSingle(useCase, secondaryConfigManager, secondCamera, secondarySession, rotation, orientation);
            results.put(useCase, ConfigCombiner.combine(surfaceConfig, otherSurfaceConfig));
        }
        return results;
    }

    CameraCaptureCallback getStateCallback() {
        return stateCallback;
    }

    /**
     * Fills the parent options with the primary selector's supported sizes, the highest child
     * priority and one dynamic range that fits all children. If no such range exists, it throws.
     * Nonzero frame rates and preferences are then inserted under a single key each, in the set's
     * iteration order.
     */
    void applyChildParameters(MutableOptions options) {
        List attachedSurfaces = primaryConfigManager.getSupportedSizes(options);
        options.insertOption(ImageOutputConfig.SUPPORTED_SIZES, attachedSurfaces);
        options.insertOption(ConfigOptions.PRIORITY, maxDynamicRange(mergedConfigs));
        DynamicRange commonRange = DynamicRangeMerger.merge(mergedConfigs);
        if (commonRange == null) {
            throw new IllegalArgumentException("Failed to merge child dynamic ranges, can not find a dynamic range that satisfies all children.");
        }
        options.insertOption(ConfigKeys.DYNAMIC_RANGE, commonRange);
        for (UseCase useCase : (Set<UseCase>) useCases) {
            if (useCase.getCurrentConfig().getFrameRate() != 0) {
                int frameRate = useCase.getCurrentConfig().getFrameRate();
                options.insertOption(ConfigOptions.FRAME_RATE, frameRate);
            }
            if (useCase.getCurrentConfig().getPreference() != 0) {
                int preference = useCase.getCurrentConfig().getPreference();
                options.insertOption(ConfigOptions.PREFERENCE, preference);
            }
        }
    }

    /**
     * Each use case is detached before it is unbound.
     */
    void disableUseCases() {
        for (UseCase useCase : (Set<UseCase>) useCases) {
            useCase.onStateDetached();
            useCase.onUnbind();
        }
    }

    void enableUseCases() {
        for (UseCase useCase : (Set<UseCase>) useCases) {
            useCase.onStateAttached();
        }
    }

    /**
     * Calls onUseCaseReset for every use case, so each one needs a stored session or the lookup
     * throws.
     */
    void resetUseCases() {
        Threads.checkMainThread();
        for (UseCase useCase : (Set<UseCase>) useCases) {
            onUseCaseReset(useCase);
        }
    }

    /**
     * Use cases missing from params lose their session entry. Each stored one receives resolution,
     * transform and crop rect from its session before being notified.
     */
    void updateSessionParams(Map params) {
        captureResults.clear();
        captureResults.putAll(params);
        for (Map.Entry entry : (Set<Map.Entry>) captureResults.entrySet()) {
            UseCase useCase = (UseCase) entry.getKey();
            CaptureSessionHandle session = (CaptureSessionHandle) entry.getValue();
            useCase.updateResolution(session.getResolution());
            useCase.updateTransform(session.getTransform());
            useCase.updateCropRect(session.getCropRect(), null);
            useCase.notifySessionUpdated();
        }
    }

    /**
     * Unbinds each use case from the same adapter that startRepeating bound it to.
     */
    void updateCaptureCallbacks() {
        for (UseCase useCase : (Set<UseCase>) useCases) {
            CaptureCallbackAdapter sessionState = (CaptureCallbackAdapter) sessionStates.get(useCase);
            Objects.requireNonNull(sessionState);
            useCase.unbindFromCamera(sessionState);
        }
    }

    @Override
    public void onUseCaseUpdated(UseCase useCase) {
        Threads.checkMainThread();
        if (!isAttached(useCase)) {
            return;
        }

        CaptureSessionHandle session = getCaptureSession(useCase);
        CaptureRequestConfig captureRequest = getRepeatingRequest(useCase);
        if (captureRequest != null) {
            submitRequest(session, captureRequest, useCase.getSession());
        } else {
            session.disconnect();
        }
    }

    /**
     * Binds each use case to its adapter with a freshly built default config.
     */
    void startRepeating() {
        for (UseCase useCase : (Set<UseCase>) useCases) {
            CaptureCallbackAdapter sessionState = (CaptureCallbackAdapter) sessionStates.get(useCase);
            Objects.requireNonNull(sessionState);
            useCase.bindToCamera(sessionState, null, null, useCase.getDefaultConfig(true, useCaseConfigFactory));
        }
    }

    @Override
    public void onUseCaseReset(UseCase useCase) {
        Threads.checkMainThread();
        CaptureSessionHandle session = getCaptureSession(useCase);
        if (!isAttached(useCase)) {
            return;
        }

        CaptureRequestConfig captureRequest = getRepeatingRequest(useCase);
        if (captureRequest != null) {
            submitRequest(session, captureRequest, useCase.getSession());
        }
    }

    @Override
    public void onUseCaseInactive(UseCase useCase) {
        Threads.checkMainThread();
        if (!isAttached(useCase)) {
            return;
        }
        attachedStates.put(useCase, Boolean.FALSE);
        getCaptureSession(useCase).disconnect();
    }

    @Override
    public void onUseCaseActive(UseCase useCase) {
        Threads.checkMainThread();
        if (isAttached(useCase)) {
            return;
        }
        attachedStates.put(useCase, Boolean.TRUE);
        CaptureRequestConfig captureRequest = getRepeatingRequest(useCase);
        if (captureRequest != null) {
            submitRequest(getCaptureSession(useCase), captureRequest, useCase.getSession());
        }
    }

    /**
     * On each completed capture, every use case's repeating callbacks get the result with the same
     * id.
     */
    CameraCaptureCallback createStateCallback() {
        return new CameraCaptureCallback() {
            @Override
            public void onCaptureCompleted(int id, CameraCaptureResult cameraCaptureResult) {
                super.onCaptureCompleted(id, cameraCaptureResult);
                for (UseCase useCase : (Set<UseCase>) useCases) {
                    notifyRepeatingCapture(cameraCaptureResult, useCase.getSession(), id);
                }
            }
        };
    }
}

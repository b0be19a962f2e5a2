/*
 * A session config that passes its builder to BaseSessionConfig and keeps the CaptureSharing
 * executor provider given at construction.
 */
package app.capture;

import app.camera.BaseSessionConfig;
import app.camera.SessionConfigBuilder;

public class SessionConfigHolder extends BaseSessionConfig {
    private final CaptureSharing.ExecutorProvider executorProvider;

    SessionConfigHolder(SessionConfigBuilder builder,
                        CaptureSharing.ExecutorProvider executorProvider) {
        super(builder);
        this.executorProvider = executorProvider;
    }
}

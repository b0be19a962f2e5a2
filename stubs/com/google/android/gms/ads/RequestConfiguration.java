// Stand-in for the Google Mobile Ads SDK class of the same name: lets the app run under Robolectric; no ads are served.
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {

    private RequestConfiguration() {
    }

    public static class Builder {

        /** Test device ids are accepted and ignored. */
        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}

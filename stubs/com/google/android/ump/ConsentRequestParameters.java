// Stand-in for the User Messaging Platform SDK class of the same name: lets the app run under Robolectric; consent is reported as obtained.
package com.google.android.ump;

public class ConsentRequestParameters {

    private ConsentRequestParameters() {
    }

    public static class Builder {

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}

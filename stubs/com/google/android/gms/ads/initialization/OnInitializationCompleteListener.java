// Stand-in for the Google Mobile Ads SDK class of the same name: lets the app run under Robolectric; no ads are served.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus initializationStatus);
}

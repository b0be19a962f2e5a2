// Stand-in for the User Messaging Platform SDK class of the same name: lets the app run under Robolectric; consent is reported as obtained.
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {

        void onConsentFormDismissed(FormError formError);
    }
}

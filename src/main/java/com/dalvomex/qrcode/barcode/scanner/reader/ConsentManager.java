package com.dalvomex.qrcode.barcode.scanner.reader;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Gathers ad consent through the User Messaging Platform: it updates the consent information and
 * shows the consent form when one is required.
 */
public class ConsentManager {

    public interface OnConsentGatheringCompleteListener {
        void consentGatheringComplete(FormError error);
    }

    private static ConsentManager instance = null;

    private final ConsentInformation consentInformation;

    private ConsentManager(Context context) {
        consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    public static synchronized ConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentManager(context);
        }
        return instance;
    }

    /**
     * The listener hears once: after the form was dismissed (or was not needed), or with the
     * error of a failed update.
     */
    public void gatherConsent(Activity activity, OnConsentGatheringCompleteListener listener) {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        consentInformation.requestConsentInfoUpdate(activity, params,
            () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity,
                formError -> listener.consentGatheringComplete(formError)),
            requestError -> listener.consentGatheringComplete(requestError));
    }

    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    /**
     * Reads the consent status again from the consent information and returns it.
     */
    public int syncState() {
        return consentInformation.getConsentStatus();
    }
}

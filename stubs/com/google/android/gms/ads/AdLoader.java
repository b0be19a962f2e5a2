// Stand-in for the Google Mobile Ads SDK class of the same name: lets the app run under Robolectric; no ads are served.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

/** Delivers a native ad with plain text fields and a solid grey icon on the main looper. */
public class AdLoader {

    private final NativeAd.OnNativeAdLoadedListener nativeAdListener;

    private AdLoader(NativeAd.OnNativeAdLoadedListener nativeAdListener) {
        this.nativeAdListener = nativeAdListener;
    }

    /** Only the native-ad listener hears of the load; the AdListener would hear only of failures. */
    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (nativeAdListener != null) {
                    nativeAdListener.onNativeAdLoaded(new PlainNativeAd());
                }
            }
        });
    }

    public static class Builder {

        private NativeAd.OnNativeAdLoadedListener nativeAdListener;

        /** The ad unit id is accepted and ignored. */
        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(nativeAdListener);
        }
    }

    private static class PlainNativeAd extends NativeAd {

        private final Image icon = new Image() {
            private final Drawable drawable = new ColorDrawable(Color.GRAY);

            @Override
            public Drawable getDrawable() {
                return drawable;
            }
        };

        @Override
        public String getHeadline() {
            return "Stand-in ad";
        }

        @Override
        public String getBody() {
            return "No ads are served in this build.";
        }

        @Override
        public String getCallToAction() {
            return "Open";
        }

        @Override
        public String getPrice() {
            return "Free";
        }

        @Override
        public String getStore() {
            return "Google Play";
        }

        @Override
        public Double getStarRating() {
            return 4.0;
        }

        @Override
        public Image getIcon() {
            return icon;
        }

        @Override
        public void destroy() {
        }
    }
}

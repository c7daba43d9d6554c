// Stand-in for the Google Mobile Ads SDK's AdLoader for native ads, with no network: a request is
// filled with a plain test ad on the main thread. Not Google's code.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public final class AdLoader {

    private final String adUnitId;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener;

    private AdLoader(String adUnitId, UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void loadAd(final AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUnifiedNativeAdLoaded(
                            new UnifiedNativeAd("Test ad (" + adUnitId + ")", adRequest.testAdBody()));
                }
            }
        });
    }

    public static final class Builder {

        private final String adUnitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener;

        public Builder(Context context, String adUnitId) {
            // The context is dropped, unlike the SDK's builder, which keeps it for loading.
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            this.listener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adUnitId, listener);
        }
    }
}

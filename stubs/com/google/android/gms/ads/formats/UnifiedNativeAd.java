// Stand-in for the Google Mobile Ads SDK's native ad: the words of a plain test ad. Not Google's
// code.
package com.google.android.gms.ads.formats;

public final class UnifiedNativeAd {

    private final String headline;
    private final String body;

    /**
     * Public here; the SDK's native ads come only from loaders.
     */
    public UnifiedNativeAd(String headline, String body) {
        this.headline = headline;
        this.body = body;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}

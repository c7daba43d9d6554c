package com.ixdator.android.jpeg

import android.app.Activity
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.formats.UnifiedNativeAdView

/**
 * Native ads, shown in a screen's ad frame.
 */
object NativeAdHelper {

    fun loadNativeAd(activity: Activity, frame: FrameLayout, unitId: String) {
        AdLoader.Builder(activity, unitId)
            .forUnifiedNativeAd { nativeAd ->
                val adView = activity.layoutInflater.inflate(R.layout.native_ad, frame, false) as UnifiedNativeAdView
                val headlineView = adView.findViewById<TextView>(R.id.ad_headline)
                val bodyView = adView.findViewById<TextView>(R.id.ad_body)
                headlineView.text = nativeAd.headline
                bodyView.text = nativeAd.body
                adView.setHeadlineView(headlineView)
                adView.setBodyView(bodyView)
                adView.setNativeAd(nativeAd)
                frame.removeAllViews()
                frame.addView(adView)
            }
            .build()
            .loadAd(AdManager.buildAdRequest())
    }
}

package com.ixdator.android.jpeg

import android.app.Activity
import android.os.Bundle
import app.lib.pls.consent.ConsentPrefs
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

/**
 * Ad requests that honour the user's consent choice, and the interstitial ad.
 */
object AdManager {

    /** A request for non-personalized ads ("npa") when the user chose so in the consent flow. */
    fun buildAdRequest(): AdRequest {
        val builder = AdRequest.Builder()
        if (ConsentPrefs.getAdMobStatus() == ConsentPrefs.AdMobStatus.NonPersonalized) {
            val extras = Bundle()
            extras.putString("npa", "1")
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }
        return builder.build()
    }

    fun loadInterstitialAd(activity: Activity, unitId: String): InterstitialAd {
        val interstitialAd = InterstitialAd(activity)
        interstitialAd.setAdUnitId(unitId)
        interstitialAd.loadAd(buildAdRequest())
        return interstitialAd
    }

    fun clearAdListener(interstitialAd: InterstitialAd?) {
        interstitialAd?.adListener = null
    }
}

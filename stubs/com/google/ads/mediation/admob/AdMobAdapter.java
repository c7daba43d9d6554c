// Stand-in for the Google Mobile Ads SDK's AdMob adapter class, the key under which an AdRequest
// carries AdMob's network extras. Not Google's code.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}

// Stand-in for Google's consent SDK, with no server to ask: the user counts as in the EEA (so
// consent is asked) unless a test's own call to setDebugGeography says otherwise, the ads come
// from one ad technology provider, Google, and the consent status is kept in the app's
// preferences. Not Google's code.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.List;

public final class ConsentInformation {

    private final SharedPreferences prefs;

    private ConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("consent_sdk", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        // A new object on every call, unlike the SDK's shared instance; state is shared only
        // through the consent_sdk preferences.
        return new ConsentInformation(context);
    }

    public void setDebugGeography(DebugGeography debugGeography) {
        prefs.edit().putString("debug_geography", debugGeography.name()).apply();
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return !DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA.name().equals(prefs.getString("debug_geography", null));
    }

    public List<AdProvider> getAdProviders() {
        return Collections.singletonList(new AdProvider("Google"));
    }

    public void setConsentStatus(ConsentStatus consentStatus, String source) {
        prefs.edit().putString("consent_status", consentStatus.name()).apply();
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(prefs.getString("consent_status", ConsentStatus.UNKNOWN.name()));
    }
}

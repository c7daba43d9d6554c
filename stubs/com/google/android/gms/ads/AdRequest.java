// Stand-in for the Google Mobile Ads SDK's AdRequest: it carries the network extras, such as
// "npa", that the stand-in ads read. Not Google's code.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class AdRequest {

    private final Map<Class<?>, Bundle> networkExtras;

    private AdRequest(Map<Class<?>, Bundle> networkExtras) {
        this.networkExtras = networkExtras;
    }

    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return networkExtras.get(adapterClass);
    }

    /** Whether any network was asked for non-personalized ads ("npa" = "1"). */
    boolean isNonPersonalized() {
        for (Bundle extras : networkExtras.values()) {
            if ("1".equals(extras.getString("npa"))) return true;
        }
        return false;
    }

    /** The plain test ad's words, which tell whether it was chosen with the user's data. */
    String testAdBody() {
        return isNonPersonalized() ? "Non-personalized test ad" : "Personalized test ad";
    }

    public static final class Builder {

        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new HashMap<>(networkExtras));
        }
    }
}

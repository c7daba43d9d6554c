// Stand-in for Google's consent SDK: an ad technology provider. Not Google's code.
package com.google.ads.consent;

public final class AdProvider {

    private final String name;

    AdProvider(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

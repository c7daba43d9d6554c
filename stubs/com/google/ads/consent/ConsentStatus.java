// Stand-in for Google's consent SDK: the consent a user gave for ads. Not Google's code.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}

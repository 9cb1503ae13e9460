/*
 * The value goes into the request's ad_type parameter; the constant travels in intents under its
 * simple class name.
 */
package com.braleno.sdk.models;

/**
 * Ad format, with the value the ad server uses for it.
 */
public enum AdType {
    BANNER("banner"),
    INTERSTITIAL("interstitial"),
    REWARDED_VIDEO("rewarded_video");

    public final String value;

    AdType(String value) {
        this.value = value;
    }

    /**
     * Null for a value that names no ad type.
     */
    public static AdType fromValue(String value) {
        // Matching is exact and case-sensitive; a null value matches nothing.
        for (AdType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}

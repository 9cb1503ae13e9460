/*
 * Holds the InteractionType shared by responses; EventTracker.onClicked sends every click of an
 * EXTERNAL network to the system instead of AMBrowser.
 */
package com.braleno.sdk.models;

/**
 * Base of the ad server's responses.
 */
public abstract class BaseResponse {

    /**
     * How a click opens: in the in-app AMBrowser, or handed to the system.
     */
    public enum InteractionType {
        INTERNAL("internal"),
        EXTERNAL("external");

        public final String value;

        InteractionType(String value) {
            this.value = value;
        }

        /**
         * Null for a value that names no interaction type.
         */
        public static InteractionType fromValue(String value) {
            // Exact, case-sensitive match; an unknown or null value gives null, which EventTracker
            // treats like INTERNAL because it only tests for EXTERNAL.
            for (InteractionType type : values()) {
                if (type.value.equals(value)) {
                    return type;
                }
            }
            return null;
        }
    }
}

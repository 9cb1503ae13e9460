/*
 * Carries the text of AdController's own checks or of a caught exception to onFailed.
 */
package com.braleno.sdk.models;

/**
 * Why an ad failed to load or show.
 */
public class AMError {
    private final String message;

    public AMError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AMError: " + message;
    }
}

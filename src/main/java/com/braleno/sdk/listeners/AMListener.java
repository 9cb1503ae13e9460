/*
 * Read through AMInterstitial.getListener; dispatch drops COMPLETED for interstitials.
 */
package com.braleno.sdk.listeners;

import com.braleno.sdk.models.AMError;

/**
 * Lifecycle callbacks of an interstitial ad, called on the main thread.
 */
public interface AMListener {
    void onLoaded();

    void onFailed(AMError error);

    void onShowed();

    void onClicked();

    void onClosed();
}

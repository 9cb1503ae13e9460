/*
 * Set with AMBanner.setListener; EventTracker.dispatch routes BANNER events here.
 */
package com.braleno.sdk.listeners;

import com.braleno.sdk.models.AMError;

/**
 * Lifecycle callbacks of the banner, called on the main thread.
 */
public interface AMBannerListener {
    void onLoaded();

    void onFailed(AMError error);

    void onShowed();

    void onClicked();
}

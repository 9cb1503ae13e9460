/*
 * EventTracker.dispatch fills name and zoneId from the loaded ad's MediationNetwork.
 */
package com.braleno.sdk.listeners;

import com.braleno.sdk.models.AMError;

/**
 * Lifecycle callbacks of a rewarded video, called on the main thread. name is the network's name
 * and zoneId its placement id.
 */
public interface AMRewardedListener {
    void onLoaded(String name, String zoneId);

    void onFailed(AMError error);

    void onCompleted(String name, String zoneId);

    void onClosed();

    void onShowed();

    void onClicked();
}

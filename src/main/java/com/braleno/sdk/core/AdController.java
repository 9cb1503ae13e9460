/*
 * Keeps the state of one ad type: none, loading, ready, displayed, and back to none on close. load
 * builds the request URL from the server URL resource, app key and type, fetches and parses the
 * reply on a background thread and posts the outcome to the main thread, where it stores the
 * AdInstance, tells the listener LOADED and calls onReady. show starts AMAdActivity with the type
 * as extra; the ad's EventTracker later calls onClosed here to clear it. The fields are not
 * synchronized, so every call except the request stays on the main thread.
 */
package com.braleno.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.braleno.sdk.AMAdActivity;
import com.braleno.sdk.AMSDK;
import com.braleno.sdk.R;
import com.braleno.sdk.ads.AdInstance;
import com.braleno.sdk.models.AMError;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.models.AdType;
import com.braleno.sdk.models.VastTagData;
import com.braleno.sdk.tracking.EventTracker;
import com.braleno.sdk.utils.ThreadUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Loads and shows the ads of one type. Used on the main thread; the request runs on a thread of
 * its own and hands its result back to the main thread.
 */
public class AdController {
    public final AdType adType;
    /**
     * Non-null from a successful load until onClosed or reload clears it.
     */
    private AdInstance ad;
    /**
     * True from the start of a request until its posted result runs.
     */
    private boolean loading;
    private boolean displayed;
    /**
     * Kept from the last load so reload can repeat it.
     */
    private Activity activity;

    public AdController(AdType adType) {
        this.adType = adType;
    }

    /**
     * The body of an HTTP GET; any status but 200 throws.
     */
    public static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Ten seconds each for connecting and for reading.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int status = connection.getResponseCode();
            // Only 200 passes; a 204 with an empty body throws too.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                // The body is decoded as UTF-8 whatever the response header says.
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs on success and on every throw.
            connection.disconnect();
        }
    }

    /**
     * Asks the ad server for an ad. Does nothing while loading, ready or displayed.
     */
    public void load(Activity activity) {
        // A displayed ad is still non-null, so no new load starts until onClosed clears it.
        if (loading || ad != null) {
            return;
        }
        this.activity = activity;
        Context context = AMSDK.getContext();
        // Without init no URL can be built; the failure is reported at once and loading stays
        // false, so a later load tries again.
        if (context == null) {
            EventTracker.dispatch(adType, EventTracker.Event.FAILED, null, new AMError("SDK not initialised"));
            return;
        }
        loading = true;
        // For example key "a b" and INTERSTITIAL add ?app_key=a%20b&ad_type=interstitial to the
        // server URL.
        final String url = context.getString(R.string.braleno_ad_server_url) + "?app_key="
                + Uri.encode(AMSDK.getAppKey()) + "&ad_type=" + adType.value;
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdResponse.MediationNetwork network = null;
                VastTagData vast = null;
                String error = null;
                try {
                    AdResponse response = new AdResponse(get(url));
                    if (response.mediationNetworks.length == 0) {
                        throw new IllegalStateException("No network entry for " + adType.value);
                    }
                    // Only the first network entry is used; any others are ignored.
                    network = response.mediationNetworks[0];
                    // Matched ignoring case; any other type keeps vast null and is shown as a
                    // page.
                    if ("vast".equalsIgnoreCase(network.response.responseType)) {
                        vast = VastTagData.parse(network.response.responseBody);
                    }
                } catch (Exception e) {
                    // Any exception, parsing included, ends the load as a failure carrying its
                    // text.
                    error = e.toString();
                }
                final AdResponse.MediationNetwork loadedNetwork = network;
                final VastTagData loadedVast = vast;
                final String failure = error;
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before the listener hears, so a load called from onFailed starts
                        // a new request.
                        loading = false;
                        if (failure != null) {
                            EventTracker.dispatch(adType, EventTracker.Event.FAILED, null, new AMError(failure));
                            return;
                        }
                        // Each ad gets a new tracker, registered under a fresh id.
                        ad = new AdInstance(loadedNetwork, loadedVast, new EventTracker(AdController.this, loadedNetwork));
                        EventTracker.dispatch(adType, EventTracker.Event.LOADED, loadedNetwork, null);
                        onReady();
                    }
                });
            }
        }, "braleno-ad-request").start();
    }

    /**
     * Runs on the main thread after the listener has heard onLoaded.
     */
    protected void onReady() {
    }

    /**
     * Opens the full-screen ad screen on the ready ad.
     */
    public void show(Activity activity) {
        // A displayed ad is not ready, so a second show fails here.
        if (!isReady()) {
            EventTracker.dispatch(adType, EventTracker.Event.FAILED, null, new AMError("No " + adType.value + " ad is ready"));
            return;
        }
        // Set before the screen starts so isReady turns false at once.
        displayed = true;
        activity.startActivity(new Intent(activity, AMAdActivity.class).putExtra(AdType.class.getSimpleName(), adType));
    }

    /**
     * The ad is used up: the next load asks the server again.
     */
    public void onClosed() {
        displayed = false;
        // Clearing the ad lets the next load ask the server.
        ad = null;
    }

    /**
     * Uses the ad up and loads the next one with the activity of the last load.
     */
    public void reload() {
        // The ad must be cleared first or load would return at once.
        ad = null;
        load(activity);
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isReady() {
        return ad != null && !displayed;
    }

    public boolean isDisplayed() {
        return displayed;
    }

    /**
     * A listener set while an ad is ready hears onLoaded.
     */
    public void notifyListenerChanged() {
        // The LOADED replay carries the ad's network so a rewarded listener gets its name and id.
        if (isReady()) {
            EventTracker.dispatch(adType, EventTracker.Event.LOADED, ad.network, null);
        }
    }

    public AdInstance getAd() {
        return ad;
    }
}

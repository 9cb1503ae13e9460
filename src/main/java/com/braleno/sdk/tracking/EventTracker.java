/*
 * Links a loaded ad's screens to the app: each instance belongs to one AdController and one
 * MediationNetwork, and its methods turn screen events into dispatch calls and controller changes.
 * dispatch picks the listener for the type from AMInterstitial, AMRewardedVideo or AMBanner and
 * calls the matching method; events a type has no method for are dropped. Trackers register in a
 * static map under increasing ids at construction, so a screen started by intent, such as
 * AMBrowser, can find its tracker with get.
 */
package com.braleno.sdk.tracking;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.braleno.sdk.AMBanner;
import com.braleno.sdk.AMBrowser;
import com.braleno.sdk.AMInterstitial;
import com.braleno.sdk.AMRewardedVideo;
import com.braleno.sdk.core.AdController;
import com.braleno.sdk.listeners.AMBannerListener;
import com.braleno.sdk.listeners.AMListener;
import com.braleno.sdk.listeners.AMRewardedListener;
import com.braleno.sdk.models.AMError;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.models.AdType;
import com.braleno.sdk.models.BaseResponse;
import com.braleno.sdk.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * The events of one loaded ad, passed to the app's listener for its ad type. Each tracker is kept
 * under an int id, which an intent carries as EXTRA_ID.
 */
public class EventTracker {
    public static final String EXTRA_ID = "com.braleno.sdk.EXTRA_TRACKER_ID";
    private static final String TAG = EventTracker.class.getSimpleName();
    /**
     * Read and written only while synchronized on the map itself.
     */
    private static final Map<Integer, EventTracker> trackers = new HashMap<>();
    /**
     * Ids start at 1: the first tracker takes 1, the next 2.
     */
    private static int lastId = 0;

    public enum Event {
        LOADED,
        FAILED,
        SHOWED,
        CLICKED,
        COMPLETED,
        CLOSED
    }

    public final int id;
    private final AdController controller;
    private final AdResponse.MediationNetwork network;

    public EventTracker(AdController controller, AdResponse.MediationNetwork network) {
        this.controller = controller;
        this.network = network;
        synchronized (trackers) {
            // Taking the id and registering happen in one block so two threads never share an id.
            id = ++lastId;
            trackers.put(id, this);
        }
    }

    /**
     * Null for an id that no tracker has.
     */
    public static EventTracker get(Integer id) {
        synchronized (trackers) {
            return trackers.get(id);
        }
    }

    public void onShowed() {
        dispatch(controller.adType, Event.SHOWED, network, null);
    }

    /**
     * The listener hears onClicked and the URL opens: a market: or other non-http link, or any
     * link of an external network, goes to the system; an http(s) link opens in AMBrowser.
     */
    public void onClicked(Context context, String url) {
        // The listener hears the click before the URL opens, and also when the URL is null.
        dispatch(controller.adType, Event.CLICKED, network, null);
        if (url == null) {
            return;
        }
        // An https link of an internal network opens in AMBrowser; a market: link, or an https
        // link of an external network, goes to the system.
        if (AMBrowser.isMarketUrl(url) || !AMBrowser.isHttpUrl(url)
                || network.interactionType == BaseResponse.InteractionType.EXTERNAL) {
            try {
                AMBrowser.openUrl(context, url);
            } catch (ActivityNotFoundException e) {
                Logger.error(TAG, "No app opens " + url);
            }
        } else {
            // The browser gets the URL, the type and this tracker's id so it can find the tracker
            // again.
            context.startActivity(new Intent(context, AMBrowser.class)
                    .putExtra("extra_url", url)
                    .putExtra(AdType.class.getSimpleName(), controller.adType)
                    .putExtra(EXTRA_ID, id));
        }
    }

    public void onCompleted() {
        dispatch(controller.adType, Event.COMPLETED, network, null);
    }

    public void onClosed() {
        // The controller is cleared before the listener hears, so a load called from onClosed goes
        // ahead.
        controller.onClosed();
        dispatch(controller.adType, Event.CLOSED, network, null);
    }

    /**
     * The in-app browser opened by a banner click has closed: that banner is used up and the next
     * one loads in its place.
     */
    public void onBrowserClosed() {
        controller.reload();
    }

    /**
     * Passes the event to the listener of the ad type, if one is set. network names the rewarded
     * video's network; error goes with FAILED.
     */
    public static void dispatch(AdType type, Event event, AdResponse.MediationNetwork network, AMError error) {
        // Logged before the listener check, so every event is logged even with no listener set.
        Logger.log(TAG, type + " " + event + (error == null ? "" : ": " + error.getMessage()));
        if (type == AdType.INTERSTITIAL) {
            AMListener listener = AMInterstitial.getListener();
            if (listener == null) {
                return;
            }
            // COMPLETED has no interstitial method and falls to default.
            switch (event) {
                case LOADED:
                    listener.onLoaded();
                    break;
                case FAILED:
                    listener.onFailed(error);
                    break;
                case SHOWED:
                    listener.onShowed();
                    break;
                case CLICKED:
                    listener.onClicked();
                    break;
                case CLOSED:
                    listener.onClosed();
                    break;
                default:
                    break;
            }
        } else if (type == AdType.REWARDED_VIDEO) {
            AMRewardedListener listener = AMRewardedVideo.getListener();
            if (listener == null) {
                return;
            }
            switch (event) {
                case LOADED:
                    // AdController only dispatches LOADED with a network, so this read is
                    // non-null; FAILED passes null, which this branch never reads.
                    listener.onLoaded(network.networkName, network.placementId);
                    break;
                case FAILED:
                    listener.onFailed(error);
                    break;
                case SHOWED:
                    listener.onShowed();
                    break;
                case CLICKED:
                    listener.onClicked();
                    break;
                case COMPLETED:
                    listener.onCompleted(network.networkName, network.placementId);
                    break;
                case CLOSED:
                    listener.onClosed();
                    break;
                default:
                    break;
            }
        } else {
            // Banner events come here; banners have no closed or completed callback, so those
            // events are dropped.
            AMBannerListener listener = AMBanner.getListener();
            if (listener == null) {
                return;
            }
            switch (event) {
                case LOADED:
                    listener.onLoaded();
                    break;
                case FAILED:
                    listener.onFailed(error);
                    break;
                case SHOWED:
                    listener.onShowed();
                    break;
                case CLICKED:
                    listener.onClicked();
                    break;
                default:
                    break;
            }
        }
    }
}

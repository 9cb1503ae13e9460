/*
 * Holds the single banner in static fields shared by show, hide and the load callback. The first
 * show stores the activity, size and gravity and starts a load through one lazily made BANNER
 * AdController; when it is ready, place adds a CustomWebView to the activity's content once and
 * fills it with the ad's page. Later shows only unhide that view, while a reload after the in-app
 * browser closes runs place again, reusing the view with the new ad's page and click listener.
 */
package com.braleno.sdk;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.braleno.sdk.ads.AdInstance;
import com.braleno.sdk.core.AdController;
import com.braleno.sdk.listeners.AMBannerListener;
import com.braleno.sdk.models.AdType;
import com.braleno.sdk.tracking.EventTracker;
import com.braleno.sdk.utils.DisplayUtils;
import com.braleno.sdk.views.CustomWebView;

/**
 * Static entry point for the one banner, placed over the activity's content. Used on the main
 * thread.
 */
public final class AMBanner {
    private static AMBannerListener listener;
    private static AdController controller;
    private static CustomWebView bannerView;
    /**
     * Set by the first show; place keeps using it, also for ads loaded by a reload.
     */
    private static Activity activity;
    private static AMBannerSize size;
    private static int gravity;

    private AMBanner() {
    }

    public static synchronized void setListener(AMBannerListener l) {
        listener = l;
    }

    public static synchronized AMBannerListener getListener() {
        return listener;
    }

    /**
     * Loads a banner and places it at the gravity once loaded. A placed banner is made visible
     * again; a show while it loads does nothing more.
     */
    public static synchronized void show(Activity activity, AMBannerSize size, int gravity) {
        // Once the view exists the load is skipped, and this call's activity, size and gravity are
        // ignored.
        if (bannerView != null) {
            bannerView.setVisibility(View.VISIBLE);
            EventTracker.dispatch(AdType.BANNER, EventTracker.Event.SHOWED, null, null);
            return;
        }
        // Stored before loading because place reads them later, when onReady runs on the main
        // thread.
        AMBanner.activity = activity;
        AMBanner.size = size;
        AMBanner.gravity = gravity;
        // Made once so every later call reuses it; its load ignores calls while a request runs or
        // an ad is ready.
        if (controller == null) {
            controller = new AdController(AdType.BANNER) {
                @Override
                protected void onReady() {
                    place(getAd());
                }
            };
        }
        controller.load(activity);
    }

    /**
     * Takes the banner out of view; a later show brings it back.
     */
    public static synchronized void hide(Activity activity) {
        // Before the banner is placed this does nothing, so a banner still loading appears visible
        // when ready.
        if (bannerView != null) {
            bannerView.setVisibility(View.GONE);
        }
    }

    private static synchronized void place(final AdInstance ad) {
        // Only the first ready ad creates the view; later ads reuse it in place.
        if (bannerView == null) {
            bannerView = new CustomWebView(activity);
            activity.addContentView(bannerView, new FrameLayout.LayoutParams(
                    (int) DisplayUtils.dpToPx(size.width, activity),
                    (int) DisplayUtils.dpToPx(size.height, activity), gravity));
        }
        // Replaced on every place so clicks report to the tracker of the ad now shown.
        bannerView.setListener(new CustomWebView.UrlListener() {
            @Override
            public String rewriteUrl(String url) {
                ad.tracker.onClicked(activity, ad.network.response.clickUrl);
                return null;
            }

            @Override
            public void onPageLoaded(String url) {
            }
        });
        bannerView.openStartPage(null, ad.pageHtml());
        ad.tracker.onShowed();
    }
}

package com.braleno.sdk;

import android.app.Activity;

import com.braleno.sdk.ads.AdInstance;
import com.braleno.sdk.core.AdController;
import com.braleno.sdk.listeners.AMListener;
import com.braleno.sdk.listeners.GdprDialogListener;
import com.braleno.sdk.models.AdType;
import com.braleno.sdk.utils.ThreadUtils;

/**
 * Static entry point for one interstitial AdController, created lazily on the main thread by the
 * first load or show.
 */
public final class AMInterstitial {
    private static AdController controller;
    private static AMListener listener;

    private AMInterstitial() {
    }

    /**
     * Null until a load or show has created the controller.
     */
    static synchronized AdInstance getCurrentAd() {
        return controller == null ? null : controller.getAd();
    }

    private static synchronized void showInternal(final Activity activity) {
        // The controller is created and used only on the main thread. The class lock covers only
        // posting the task.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (controller == null) {
                    controller = new AdController(AdType.INTERSTITIAL);
                }
                controller.show(activity);
            }
        });
    }

    /**
     * Allows to check if the ad is loading
     *
     * @return ad loading
     */
    public static boolean isLoading() {
        // The outer check returns false before any load without a main-thread round trip. The
        // inner one rereads the field on the main thread.
        return controller != null && ThreadUtils.callOnMainThread(new ThreadUtils.ResultCallable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return controller != null && controller.isLoading();
                    }
                });
    }

    /**
     * Allows to check if the ad is ready
     *
     * @return ad ready
     */
    public static boolean isReady() {
        return controller != null && ThreadUtils.callOnMainThread(new ThreadUtils.ResultCallable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return controller != null && controller.isReady();
                    }
                });
    }

    /**
     * Load ad for later display
     *
     * @param activity should be provided
     */
    public static synchronized void load(final Activity activity) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (controller == null) {
                    controller = new AdController(AdType.INTERSTITIAL);
                }
                controller.load(activity);
            }
        });
    }

    /**
     * Sets a listener to monitor ad lifecycle
     *
     * @param l should be provided for {@link AMListener} to receive callbacks
     */
    public static synchronized void setListener(AMListener l) {
        AMInterstitial.listener = l;
        // The listener is stored at once. The controller is told later on the main thread, and
        // only if it exists by then.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (controller != null) {
                    controller.notifyListenerChanged();
                }
            }
        });
    }

    /**
     * Allows to check if the ad is displayed
     *
     * @return ad displayed
     */
    public static boolean isDisplayed() {
        return controller != null && ThreadUtils.callOnMainThread(new ThreadUtils.ResultCallable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return controller != null && controller.isDisplayed();
                    }
                });
    }

    /**
     * Returns listener
     *
     * @return listener
     */
    public static synchronized AMListener getListener() {
        return listener;
    }

    /**
     * Display a full-screen ad, showing the GDPR notice first when consent is unknown and auto consent is on
     *
     * @param activity should be provided
     */
    public static synchronized void show(final Activity activity) {
        // The notice appears only when consent is unknown and auto consent is on. Choosing either
        // option or cancelling still shows the ad.
        if (AMSDK.getGdprConsent(activity) == AMSDK.GdprConsent.UNKNOWN && AMSDK.isAutoConsent()) {
            AMSDK.showGdprNotice(activity, new GdprDialogListener() {
                @Override
                public void onOptionSelected(boolean consent) {
                    showInternal(activity);
                }

                @Override
                public void onCancelled() {
                    showInternal(activity);
                }
            });
        } else {
            showInternal(activity);
        }
    }
}

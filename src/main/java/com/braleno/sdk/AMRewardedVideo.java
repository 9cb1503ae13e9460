/*
 * Wraps rewarded video ads in one static AdController that is created lazily and shared by every
 * method. load and showInternal create the controller on the main thread if it is missing and then
 * forward the call to it. The status queries return false at once when there is no controller, and
 * otherwise ask it on the main thread. show may first display the GDPR notice, and it proceeds to
 * showInternal whether the user picks an option or cancels.
 */
package com.braleno.sdk;

import android.app.Activity;

import com.braleno.sdk.ads.AdInstance;
import com.braleno.sdk.core.AdController;
import com.braleno.sdk.listeners.AMRewardedListener;
import com.braleno.sdk.listeners.GdprDialogListener;
import com.braleno.sdk.models.AdType;
import com.braleno.sdk.utils.ThreadUtils;

public final class AMRewardedVideo {
    /**
     * Created only inside the main-thread runnables of load and showInternal, and read from any
     * thread by the status queries.
     */
    private static AdController controller;
    private static AMRewardedListener listener;

    private AMRewardedVideo() {
    }

    static synchronized AdInstance getCurrentAd() {
        // Null until load or show has run on the main thread.
        return controller == null ? null : controller.getAd();
    }

    /**
     * Returns listener
     *
     * @return listener
     */
    public static synchronized AMRewardedListener getListener() {
        return listener;
    }

    /**
     * Allows to check if the ad is displayed
     *
     * @return ad displayed
     */
    public static boolean isDisplayed() {
        // The outer null check skips the main-thread call when no controller exists. The inner
        // check repeats the test on the main thread before the controller is used.
        return controller != null && ThreadUtils.callOnMainThread(new ThreadUtils.ResultCallable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return controller != null && controller.isDisplayed();
                    }
                });
    }

    /**
     * Allows to check if the ad is loading
     *
     * @return ad loading
     */
    public static boolean isLoading() {
        return controller != null && ThreadUtils.callOnMainThread(new ThreadUtils.ResultCallable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return controller != null && controller.isLoading();
                    }
                });
    }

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
                // Whichever of load or showInternal runs first creates the controller. Later calls
                // reuse the same instance.
                if (controller == null) {
                    controller = new AdController(AdType.REWARDED_VIDEO);
                }
                controller.load(activity);
            }
        });
    }

    /**
     * Sets a listener to monitor ad lifecycle
     *
     * @param l should be provided for {@link AMRewardedListener} to receive callbacks
     */
    public static synchronized void setListener(AMRewardedListener l) {
        listener = l;
        // Unlike load, this notification runs directly on the caller's thread. With no controller
        // yet, only the stored listener changes.
        if (controller != null) controller.notifyListenerChanged();
    }

    public static synchronized void show(final Activity activity) {
        // The notice appears only when consent is UNKNOWN and auto consent is on. In every other
        // case the ad is shown directly.
        if (AMSDK.getGdprConsent(activity) == AMSDK.GdprConsent.UNKNOWN && AMSDK.isAutoConsent()) {
            AMSDK.showGdprNotice(activity, new GdprDialogListener() {
                @Override
                public void onOptionSelected(boolean consent) {
                    // The chosen consent value is not used here. Both callbacks lead to the ad
                    // being shown once the notice closes.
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

    /**
     * Public, so a direct call skips the GDPR check in show.
     */
    public static synchronized void showInternal(final Activity activity) {
        // The synchronized lock covers only the call to runOnMainThread. If the runnable is
        // posted, the controller is created outside that lock.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (controller == null) {
                    controller = new AdController(AdType.REWARDED_VIDEO);
                }
                controller.show(activity);
            }
        });
    }
}

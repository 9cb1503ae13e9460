/*
 * Base for the Robolectric SDK tests. Before every test it nulls the SDK classes' static fields
 * through reflection, resets Braleno's flags and builds a fresh activity. Tests use await to pump
 * the main looper until SDK callbacks arrive, findView to locate ad views in a window's hierarchy,
 * and Recorder to capture listener calls as strings for order-sensitive list assertions.
 */
package com.braleno.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.braleno.adserver.StubAdServer;
import com.braleno.sdk.listeners.AMBannerListener;
import com.braleno.sdk.listeners.AMListener;
import com.braleno.sdk.listeners.AMRewardedListener;
import com.braleno.sdk.models.AMError;
import com.welnozo.framework.Braleno;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the ad server stand-in on the port of the SDK's setting, and clears the SDK's static state
 * before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdTestBase {
    /**
     * Static, so that one server outlives each test instance and is started only once per test
     * JVM.
     */
    private static StubAdServer server;
    protected Activity activity;
    protected final Recorder recorder = new Recorder();

    @Before
    public void setUpSdk() throws Exception {
        if (server == null) {
            server = StubAdServer.start(Uri.parse(RuntimeEnvironment.getApplication()
                    .getString(R.string.braleno_ad_server_url)).getPort());
        }
        for (Class<?> type : new Class<?>[]{AMInterstitial.class, AMRewardedVideo.class, AMBanner.class, AMSDK.class}) {
            // setStatic passes over names a class lacks, so one list can cover all four classes.
            for (String name : new String[]{"controller", "listener", "bannerView", "appKey", "context"}) {
                setStatic(type, name, null);
            }
        }
        AMSDK.showConsentAutomatically(true);
        setStatic(Braleno.class, "initialized", false);
        setStatic(Braleno.class, "showAds", true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws IllegalAccessException {
        // Only fields declared on the class itself are searched, not inherited ones.
        for (Field field : type.getDeclaredFields()) {
            if (field.getName().equals(name)) {
                field.setAccessible(true);
                field.set(null, value);
            }
        }
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // A thousand rounds of idling the main looper and sleeping 10 ms make up the ten-second
        // limit; idling runs the work the SDK posted to the main thread.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The condition is checked once more after a last idle, so a timeout fails the test here.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Asks the query on another thread, as a game thread does, and checks that the listener getter
     * is not locked out while the query waits for the main thread.
     */
    protected static void assertQueryLeavesGetterFree(BooleanSupplier query, Runnable getter) throws Exception {
        Thread asker = new Thread(query::getAsBoolean);
        asker.start();
        // WAITING shows that the asker is parked on the main thread, which runs no posted work
        // until this thread idles the looper.
        while (asker.getState() != Thread.State.WAITING) {
            Thread.sleep(5);
        }
        Thread caller = new Thread(getter);
        caller.start();
        // A getter blocked behind the waiting query would still be alive after two seconds.
        caller.join(2000);
        boolean free = !caller.isAlive();
        // Idles the looper so that the asker's posted work runs and both threads end before the
        // result is asserted.
        await(() -> !asker.isAlive() && !caller.isAlive());
        assertTrue(free);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T findView(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findView(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Writes down what each listener hears.
     */
    static class Recorder implements AMListener, AMRewardedListener, AMBannerListener {
        /**
         * Filled in call order, for example "loaded" and then "showed", which the tests compare as
         * whole lists.
         */
        final List<String> events = new ArrayList<>();

        public void onLoaded() {
            events.add("loaded");
        }

        public void onLoaded(String name, String zoneId) {
            events.add("loaded " + name + " " + zoneId);
        }

        public void onFailed(AMError error) {
            events.add("failed " + error.getMessage());
        }

        public void onShowed() {
            events.add("showed");
        }

        public void onClicked() {
            events.add("clicked");
        }

        public void onCompleted(String name, String zoneId) {
            events.add("completed " + name + " " + zoneId);
        }

        public void onClosed() {
            events.add("closed");
        }
    }
}

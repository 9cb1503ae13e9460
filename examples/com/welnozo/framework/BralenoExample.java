/*
 * Drives one scripted pass through the banner, the interstitial and the rewarded video, and prints
 * what it finds rather than asserting. Each full-screen ad is opened by taking the intent the game
 * activity last started and building AMAdActivity from it, so a show call must come before each
 * openAd. Calling finish() and firing the video's completion listener by hand take the place of
 * the user's taps.
 */
package com.welnozo.framework;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.VideoView;

import com.braleno.sdk.AMAdActivity;
import com.braleno.sdk.AdTestBase;
import com.braleno.sdk.views.CustomWebView;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the engine's part under Robolectric: starts the game's activity and calls the Braleno
 * bridge as the game's C++ side does over JNI, against the ad server stand-in that AdTestBase
 * starts.
 */
public class BralenoExample extends AdTestBase {
    private AppActivity game;

    @Test
    public void run() throws Exception {
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        Braleno.createBanner("top");
        Braleno.showBanner(false);
        // The load result reaches the main looper from another thread, so the looper is idled in
        // real time before the banner view is looked up.
        runLooper(1500);
        System.out.println("banner placed: " + (findView(game.getWindow().getDecorView(), CustomWebView.class) != null));
        System.out.println("isInterstitialAvailable(0, 1): " + Braleno.isInterstitialAvailable(0, 1));
        System.out.println("isVideoAvailable(): " + Braleno.isVideoAvailable());

        Braleno.showInterstitial(0, 1);
        // Relies on showInterstitial having started an activity; openAd builds the ad screen from
        // that intent.
        AMAdActivity interstitial = openAd();
        System.out.println("interstitial shown, music paused: " + game.isBackgroundMusicPaused());
        interstitial.finish();
        System.out.println("interstitial closed, music paused: " + game.isBackgroundMusicPaused());

        Braleno.showVideo();
        AMAdActivity video = openAd();
        System.out.println("video shown, music paused: " + game.isBackgroundMusicPaused());
        // The completion listener is fired directly with a null player; AMAdActivity's listener
        // never reads it, so this reports completion and swaps in any end card.
        shadowOf(findView(video.getWindow().getDecorView(), VideoView.class)).getOnCompletionListener().onCompletion(null);
        video.finish();
        System.out.println("video closed, music paused: " + game.isBackgroundMusicPaused());
        System.out.println("events queued on the GL view: "
                + findView(game.getWindow().getDecorView(), Cocos2dxGLSurfaceView.class).getQueuedEvents().size());
        // Prints every message logged under the GameAnalytics tag during the run.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameAnalytics")) {
            System.out.println(item.msg);
        }
    }

    private AMAdActivity openAd() {
        // Takes the next intent the game activity started, so each call consumes one show.
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(AMAdActivity.class, intent).setup().get();
    }

    /**
     * Runs the main looper for the given time, as the device would while the game plays.
     */
    private static void runLooper(long millis) throws InterruptedException {
        // Timed by the wall clock: with 1500 ms and a 10 ms sleep, the looper is idled about 150
        // times, each running whatever was posted since the last.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}

/*
 * Robolectric tests of the Braleno bridge between a Cocos2d-x game and the ad SDK. They check four
 * things: calls made before setup do nothing, a shown ad pauses and resumes the game's music and
 * logs analytics events, a finished rewarded video hands its reward to the GL view, and a banner
 * hidden early stays hidden.
 */
package com.welnozo.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import com.braleno.sdk.AMAdActivity;
import com.braleno.sdk.AMInterstitial;
import com.braleno.sdk.AMRewardedVideo;
import com.braleno.sdk.AdTestBase;
import com.braleno.sdk.models.AdType;
import com.braleno.sdk.views.CustomWebView;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class BralenoTest extends AdTestBase {

    /**
     * The ready flags are static, so a test that loads ads would otherwise leave them true for the
     * next test.
     */
    @Before
    public void clearAvailability() throws Exception {
        setStatic(Braleno.class, "volatileIsInterstitialReady", false);
        setStatic(Braleno.class, "volatileIsRewardedReady", false);
    }

    /**
     * ShadowLog keeps the messages logged under the GameAnalytics tag in logging order, so index 0
     * is the first event.
     */
    private static List<String> designEvents() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameAnalytics")) {
            events.add(item.msg);
        }
        return events;
    }

    /**
     * Takes the next intent the game started and checks that its AdType extra, keyed by the enum's
     * simple name, is the expected format. It then builds that ad screen through its full
     * lifecycle.
     */
    private static AMAdActivity openScreen(Cocos2dxActivity game, AdType expected) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(expected, intent.getSerializableExtra(AdType.class.getSimpleName()));
        return Robolectric.buildActivity(AMAdActivity.class, intent).setup().get();
    }

    @Test
    public void callsBeforeInitializeAreIgnored() {
        // A plain Cocos2dxActivity only calls init, so no ad is loaded, reported ready or started.
        Cocos2dxActivity game = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        Braleno.init(game, new Cocos2dxGLSurfaceView(game));
        Braleno.fetchVideo();
        Braleno.showVideo();
        assertFalse(Braleno.isVideoAvailable());
        assertFalse(Braleno.isInterstitialAvailable(0, 1));
        assertFalse(AMInterstitial.isLoading() || AMRewardedVideo.isLoading());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void gameShowsBothFormatsAndIsRewarded() throws Exception {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        await(() -> Braleno.isInterstitialAvailable(0, 0) && Braleno.isVideoAvailable());

        Braleno.showInterstitial(0, 0);
        AMAdActivity interstitial = openScreen(game, AdType.INTERSTITIAL);
        assertTrue(game.isBackgroundMusicPaused());
        assertEquals("design event Interstitial:Show:Braleno", designEvents().get(0));
        interstitial.finish();
        assertFalse(game.isBackgroundMusicPaused());
        assertTrue(AMInterstitial.isLoading());

        // The interstitial was just used and its reload has not finished, so nothing opens; the
        // second argument 1 then selects the rewarded video.
        Braleno.showInterstitial(0, 0);
        assertNull(shadowOf(game).getNextStartedActivity());
        Braleno.showInterstitial(0, 1);
        AMAdActivity video = openScreen(game, AdType.REWARDED_VIDEO);
        shadowOf(findView(video.getWindow().getDecorView(), VideoView.class)).getOnCompletionListener().onCompletion(null);
        assertTrue(designEvents().contains("design event Rewarded:Complete:Braleno"));
        // The reward reaches the game as one event queued on the GL view; running it enters native
        // engine code that the JVM has not loaded.
        List<Runnable> queued = findView(game.getWindow().getDecorView(), Cocos2dxGLSurfaceView.class).getQueuedEvents();
        assertEquals(1, queued.size());
        assertThrows(UnsatisfiedLinkError.class, queued.get(0)::run);
    }

    @Test
    public void hiddenBannerStaysHiddenWhenItsLoadFinishesLater() throws Exception {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Hiding before the banner's load completes must still leave the view added later GONE.
        Braleno.showBanner(false);
        Braleno.hideBanner(false);
        await(() -> findView(game.getWindow().getDecorView(), CustomWebView.class) != null);
        assertEquals(View.GONE, findView(game.getWindow().getDecorView(), CustomWebView.class).getVisibility());
    }
}

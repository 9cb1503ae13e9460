/*
 * Plays a rewarded video that StubAdServer serves through a VAST wrapper. It checks that
 * completion grants the reward and swaps the player for an HTML end card, and that closing early
 * grants nothing.
 */
package com.braleno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.braleno.sdk.models.AdType;
import com.braleno.sdk.views.CustomWebView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RewardedVideoTest extends AdTestBase {

    private AMAdActivity loadAndShow() throws Exception {
        AMSDK.init(activity, "test-key");
        AMSDK.setGdprConsent(activity, AMSDK.GdprConsent.AGREE);
        AMRewardedVideo.setListener(recorder);
        AMRewardedVideo.load(activity);
        await(AMRewardedVideo::isReady);
        AMRewardedVideo.show(activity);
        // The intent from show is turned into AMAdActivity by hand and taken through setup.
        return Robolectric.buildActivity(AMAdActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    @Test
    public void wrapperLoadsPlaysRewardsAndShowsTheEndCard() throws Exception {
        AMAdActivity screen = loadAndShow();
        assertQueryLeavesGetterFree(AMRewardedVideo::isReady, AMRewardedVideo::getListener);
        VideoView video = findView(screen.getWindow().getDecorView(), VideoView.class);
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/media/video.mp4"));
        // Completion reports completed with the network name and zone, removes the VideoView and
        // loads the end card.
        shadowOf(video).getOnCompletionListener().onCompletion(null);

        assertNull(findView(screen.getWindow().getDecorView(), VideoView.class));
        CustomWebView endCard = findView(screen.getWindow().getDecorView(), CustomWebView.class);
        assertTrue(shadowOf(endCard).getLastLoadDataWithBaseURL().data.contains("/media/endcard.png"));
        // Clicking the end card opens AMBrowser with the tapped URL and the rewarded-video type.
        shadowOf(endCard).getWebViewClient().shouldOverrideUrlLoading(endCard, "https://www.example.com/video-offer");
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals("https://www.example.com/video-offer", browser.getStringExtra("extra_url"));
        assertEquals(AdType.REWARDED_VIDEO, browser.getSerializableExtra(AdType.class.getSimpleName()));

        // Finishing the screen adds closed, and afterwards the ad is no longer ready.
        screen.finish();
        assertEquals(Arrays.asList("loaded braleno-video rewarded-zone", "showed",
                "completed braleno-video rewarded-zone", "clicked", "closed"), recorder.events);
        assertFalse(AMRewardedVideo.isReady());
    }

    @Test
    public void closingBeforeCompletionGivesNoReward() throws Exception {
        // Without completion the events skip completed, so no reward is reported.
        loadAndShow().finish();
        assertEquals(Arrays.asList("loaded braleno-video rewarded-zone", "showed", "closed"), recorder.events);
    }
}

/*
 * Follows an interstitial from load to close: the ad page in AMAdActivity, a click routed to
 * AMBrowser with the ad's offer URL, the listener events and state flags, and a failure message
 * for each bad case. It also checks that the GDPR notice comes first while consent is unknown.
 */
package com.braleno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.braleno.sdk.models.AdType;
import com.braleno.sdk.views.CustomWebView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class InterstitialTest extends AdTestBase {

    private void loadAd() throws Exception {
        AMSDK.init(activity, "test-key");
        AMInterstitial.setListener(recorder);
        AMInterstitial.load(activity);
        // isLoading is already true when load returns, before any looper work runs.
        assertTrue(AMInterstitial.isLoading());
        await(AMInterstitial::isReady);
    }

    private AMAdActivity openScreen() {
        // show only queues an intent; the test builds AMAdActivity from it because Robolectric
        // does not launch activities.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AMAdActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AMAdActivity.class, intent).setup().get();
    }

    @Test
    public void loadsShowsTakesAClickAndCloses() throws Exception {
        AMSDK.setGdprConsent(activity, AMSDK.GdprConsent.AGREE);
        loadAd();
        assertQueryLeavesGetterFree(AMInterstitial::isReady, AMInterstitial::getListener);
        AMInterstitial.show(activity);
        assertTrue(AMInterstitial.isDisplayed());
        AMAdActivity screen = openScreen();
        CustomWebView page = findView(screen.getWindow().getDecorView(), CustomWebView.class);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Try the offer"));

        // Any link tapped in the ad is intercepted, and the browser gets the ad's own click URL
        // instead of the tapped one.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.example.com/elsewhere"));
        assertEquals(null, shadowOf(page).getLastLoadedUrl());
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(AMBrowser.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://www.example.com/offer", browser.getStringExtra("extra_url"));
        assertEquals(AdType.INTERSTITIAL, browser.getSerializableExtra(AdType.class.getSimpleName()));

        findView(screen.getWindow().getDecorView(), android.widget.ImageButton.class).performClick();
        // The close button ends the sequence with closed, after which the ad is neither ready nor
        // displayed.
        assertEquals(Arrays.asList("loaded", "showed", "clicked", "closed"), recorder.events);
        assertFalse(AMInterstitial.isReady());
        assertFalse(AMInterstitial.isDisplayed());
    }

    @Test
    public void failuresReachTheListenerWithTheirReason() throws Exception {
        AMInterstitial.setListener(recorder);
        // Loading before AMSDK.init fails with the message SDK not initialised.
        AMInterstitial.load(activity);
        // An empty key makes the server answer HTTP 400, and the message carries the request URL
        // with app_key left empty.
        AMSDK.init(activity, "");
        AMInterstitial.load(activity);
        await(() -> recorder.events.size() == 2);
        AMSDK.setGdprConsent(activity, AMSDK.GdprConsent.AGREE);
        // With consent given but nothing loaded, show fails and tells the listener that no
        // interstitial is ready.
        AMInterstitial.show(activity);
        assertEquals(Arrays.asList("failed SDK not initialised", "failed java.io.IOException: HTTP 400 from "
                        + activity.getString(R.string.braleno_ad_server_url) + "?app_key=&ad_type=interstitial",
                "failed No interstitial ad is ready"), recorder.events);
        assertFalse(AMInterstitial.isLoading());
    }

    @Test
    public void gdprNoticeComesFirstWhileConsentIsUnknown() throws Exception {
        loadAd();
        AMInterstitial.show(activity);
        // While consent is unknown, show opens a notice dialog instead of the ad screen.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Pressing the negative button stores DISAGREE; the ad screen still opens afterwards, so
        // declining does not stop the ad.
        await(() -> AMSDK.getGdprConsent(activity) == AMSDK.GdprConsent.DISAGREE);
        assertEquals(AMSDK.GdprConsent.DISAGREE, AMSDK.getGdprConsent(activity));
        openScreen();
        assertEquals(Arrays.asList("loaded", "showed"), recorder.events);
    }
}

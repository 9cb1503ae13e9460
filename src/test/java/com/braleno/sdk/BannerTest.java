/*
 * Drives a standard banner through its whole cycle against StubAdServer: loading and display at
 * the top at 320x50 dp, hiding and showing, a click that opens AMBrowser, and the reload once that
 * browser finishes.
 */
package com.braleno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.braleno.sdk.models.AdType;
import com.braleno.sdk.tracking.EventTracker;
import com.braleno.sdk.utils.DisplayUtils;
import com.braleno.sdk.views.CustomWebView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BannerTest extends AdTestBase {

    @Test
    public void showsHidesOpensItsClickAndReloadsAfterTheBrowser() throws Exception {
        AMSDK.init(activity, "test-key");
        AMBanner.setListener(recorder);
        AMBanner.show(activity, AMBannerSize.STANDARD, Gravity.TOP);
        // A second show while the first is still loading adds no events; only one loaded and
        // showed pair arrives.
        AMBanner.show(activity, AMBannerSize.STANDARD, Gravity.TOP);
        await(() -> recorder.events.size() == 2);
        assertEquals(Arrays.asList("loaded", "showed"), recorder.events);
        CustomWebView banner = findView(activity.getWindow().getDecorView(), CustomWebView.class);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(Gravity.TOP, params.gravity);
        assertEquals((int) DisplayUtils.dpToPx(320, activity), params.width);
        assertEquals((int) DisplayUtils.dpToPx(50, activity), params.height);
        assertTrue(shadowOf(banner).getLastLoadDataWithBaseURL().data.contains("/media/banner.png"));

        // Hiding keeps the same view, and a later show makes it visible again and reports another
        // showed.
        AMBanner.hide(activity);
        assertEquals(View.GONE, banner.getVisibility());
        AMBanner.show(activity, AMBannerSize.STANDARD, Gravity.TOP);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // A link followed inside the banner starts AMBrowser with the URL, the ad type and an id
        // that EventTracker can resolve.
        shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, "https://www.example.com/banner-offer");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://www.example.com/banner-offer", intent.getStringExtra("extra_url"));
        assertEquals(AdType.BANNER, intent.getSerializableExtra(AdType.class.getSimpleName()));
        assertTrue(EventTracker.get(intent.getIntExtra(EventTracker.EXTRA_ID, -1)) != null);
        // After the browser finishes, the banner loads and shows again, which brings the list to
        // six events.
        Robolectric.buildActivity(AMBrowser.class, intent).setup().get().finish();
        await(() -> recorder.events.size() == 6);
        assertEquals(Arrays.asList("loaded", "showed", "showed", "clicked", "loaded", "showed"), recorder.events);
    }
}

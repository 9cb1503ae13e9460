/*
 * Checks AMBrowser's link routing and toolbar, and how CustomWebView passes navigation through its
 * UrlListener. Store and phone links leave the app through an ACTION_VIEW intent and close the
 * browser, while ordinary web links load in place.
 */
package com.braleno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.braleno.sdk.views.CustomWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BrowserTest extends AdTestBase {

    private AMBrowser open() {
        // The page to open travels in the extra_url extra, the same key the ad tests read from the
        // browser intent.
        Intent intent = new Intent(activity, AMBrowser.class).putExtra("extra_url", "https://www.example.com/");
        return Robolectric.buildActivity(AMBrowser.class, intent).setup().get();
    }

    @Test
    public void storeAndPhoneLinksGoToTheSystemAndCloseTheBrowser() {
        // Covers a market: scheme, a Play Store web address and a tel: number, each in a fresh
        // browser because the previous one finishes.
        for (String url : new String[]{"market://details?id=game", "https://play.google.com/store", "tel:123"}) {
            AMBrowser browser = open();
            WebView webView = findView(browser.getWindow().getDecorView(), WebView.class);
            // True means the client handled the link itself instead of letting the WebView load
            // it.
            assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
            Intent sent = shadowOf(browser).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, sent.getAction());
            assertEquals(Uri.parse(url), sent.getData());
            assertTrue(browser.isFinishing());
        }
    }

    @Test
    public void webLinksStayAndTheToolbarNavigates() {
        AMBrowser browser = open();
        WebView webView = findView(browser.getWindow().getDecorView(), WebView.class);
        assertEquals("https://www.example.com/", shadowOf(webView).getLastLoadedUrl());
        // False leaves the load to the WebView, and no activity is started for it.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.example.com/next"));
        assertEquals(null, shadowOf(browser).getNextStartedActivity());

        LinearLayout toolbar = browser.findViewById(R.id.nav_toolbar);
        // Two history entries give the back and forward buttons pages to move between.
        shadowOf(webView).pushEntryToHistory("https://www.example.com/");
        shadowOf(webView).pushEntryToHistory("https://www.example.com/next");
        // Toolbar children by index: 0 goes back, 1 goes forward, 3 reloads and 4 closes; index 2
        // is not pressed here.
        toolbar.getChildAt(0).performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        toolbar.getChildAt(1).performClick();
        assertEquals(1, shadowOf(webView).getGoForwardInvocations());
        toolbar.getChildAt(3).performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        // The other buttons leave the browser open; only the close button finishes it.
        assertFalse(browser.isFinishing());
        ((ImageButton) toolbar.getChildAt(4)).performClick();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void customWebViewHandsNavigationToItsListener() {
        CustomWebView webView = new CustomWebView(activity);
        final List<String> heard = new ArrayList<>();
        webView.setListener(new CustomWebView.UrlListener() {
            @Override
            public String rewriteUrl(String url) {
                heard.add("rewrite " + url);
                // Returning null drops the navigation; otherwise the returned URL is loaded in
                // place of the original.
                return url.contains("drop") ? null : url + "?via=sdk";
            }

            @Override
            public void onPageLoaded(String url) {
                heard.add("loaded " + url);
            }
        });
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A dropped URL still counts as handled, and nothing is loaded.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://www.example.com/drop"));
        assertEquals(null, shadowOf(webView).getLastLoadedUrl());
        // An mraid: link never reaches rewriteUrl and loads nothing, as the heard list below
        // shows.
        client.shouldOverrideUrlLoading(webView, "mraid://close");
        assertEquals(null, shadowOf(webView).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(webView, "https://www.example.com/keep");
        assertEquals("https://www.example.com/keep?via=sdk", shadowOf(webView).getLastLoadedUrl());

        // After openStartPage, two finished loads of about:blank reach onPageLoaded only once.
        webView.openStartPage(null, "<p>ad</p>");
        client.onPageFinished(webView, "about:blank");
        client.onPageFinished(webView, "about:blank");
        assertEquals(Arrays.asList("rewrite https://www.example.com/drop", "rewrite https://www.example.com/keep",
                "loaded about:blank"), heard);
    }
}

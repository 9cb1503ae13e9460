/*
 * Bundles what AdController learned from one request so the ad screens and the tracker can read
 * it; the fields are final and set once. pageHtml gives the page of banners and interstitials, and
 * imagePage also builds VAST end cards from a static image.
 */
package com.braleno.sdk.ads;

import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.models.VastTagData;
import com.braleno.sdk.tracking.EventTracker;

/**
 * One loaded ad: the network entry the server chose, its parsed VAST when the body is VAST, and
 * the tracker its screens report to.
 */
public class AdInstance {
    public final AdResponse.MediationNetwork network;
    public final VastTagData vast;
    public final EventTracker tracker;

    public AdInstance(AdResponse.MediationNetwork network, VastTagData vast, EventTracker tracker) {
        this.network = network;
        this.vast = vast;
        this.tracker = tracker;
    }

    /**
     * A page showing the image, which links to the click URL.
     */
    public static String imagePage(String imageUrl, String clickUrl) {
        return "<html><body style=\"margin:0\"><a href=\"" + clickUrl + "\"><img src=\"" + imageUrl
                + "\" style=\"width:100%;height:100%\"/></a></body></html>";
    }

    /**
     * The network's HTML body, or when it has none, a page with its image.
     */
    public String pageHtml() {
        AdResponse.AdBody body = network.response;
        // Any non-null body counts as HTML; with a null body, imageUrl a.png and clickUrl x give a
        // page whose image links to x.
        return body.responseBody != null ? body.responseBody : imagePage(body.imageUrl, body.clickUrl);
    }
}

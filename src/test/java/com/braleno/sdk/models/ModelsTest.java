/*
 * Unit tests for the ad models: AdResponse parsed from mediation JSON and VastTagData parsed from
 * an InLine VAST document, each sent through a Parcel and read back. It also covers VAST duration
 * parsing, tracking event names, and an end card builder with no usable companion. Templates are
 * filled with String.format, and JSON written with single quotes has them turned into double
 * quotes before parsing.
 */
package com.braleno.sdk.models;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Xml;

import java.io.StringReader;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {
    /**
     * One mediation network with %s for its name; p, ad_w and ad_h are the priority, width and
     * height asserted below.
     */
    private static final String NETWORK = "{'n_name':'%s','int_type':'external','p':2,'ad_type':'banner','ad_w':320,"
            + "'ad_h':50,'p_id':'zone','response':{'r_type':'html','r_body':'<b>ad</b>','im_url':'i','cl_url':'c'}}";
    /**
     * CDATA with spaces around the URL, which the parser trims.
     */
    private static final String MEDIA = "<MediaFiles><MediaFile><![CDATA[ http://cdn/v.mp4 ]]></MediaFile></MediaFiles>";
    /**
     * %s takes the Linear's media; the Error outside Ad checks that root-level error URLs are
     * collected too.
     */
    private static final String VAST = "<?xml version='1.0'?><VAST version='3.0'><Ad id='a1'><InLine>"
            + "<AdSystem>sys</AdSystem><AdTitle>title</AdTitle><Impression>http://imp</Impression><Error>http://err</Error>"
            + "<Creatives><Creative id='c1'><Linear><Duration>00:00:15</Duration>%s</Linear>"
            + "<CompanionAds><Companion id='3' width='300' height='250'><StaticResource creativeType='image/png'>http://card.png"
            + "</StaticResource><TrackingEvents><Tracking event='creativeView'>http://view</Tracking></TrackingEvents>"
            + "<CompanionClickThrough>http://click</CompanionClickThrough></Companion></CompanionAds></Creative></Creatives>"
            + "</InLine></Ad><Error>http://root-err</Error></VAST>";

    @SuppressWarnings("unchecked")
    private static <T extends Parcelable> T roundTrip(T value) throws Exception {
        // Writes the value, rewinds to position 0 and reads it back through the class's public
        // CREATOR field, so a field the Parcelable dropped would fail the assertions.
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return ((Parcelable.Creator<T>) value.getClass().getField("CREATOR").get(null)).createFromParcel(parcel);
    }

    private static XmlPullParser parserAt(String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        // Leaves the parser on the root start tag, where the model parsers expect to begin.
        parser.nextTag();
        return parser;
    }

    @Test
    public void adResponseKeepsItsNetworksThroughAParcel() throws Exception {
        AdResponse response = roundTrip(new AdResponse(("{'app_key':'key','network':[" + String.format(NETWORK, "first")
                + "," + String.format(NETWORK, "second") + "]}").replace('\'', '"')));
        assertEquals("key", response.appKey);
        AdResponse.MediationNetwork first = response.mediationNetworks[0];
        assertEquals("second", response.mediationNetworks[1].networkName);
        assertEquals(BaseResponse.InteractionType.EXTERNAL, first.interactionType);
        assertEquals(AdType.BANNER, first.adType);
        // The sum 2 + 320 + 50 = 372 checks priority, width and height in one assertion.
        assertEquals(2 + 320 + 50, first.priority + first.adWidth + first.adHeight);
        assertEquals("<b>ad</b>", first.response.responseBody);
        assertEquals("c", first.response.clickUrl);
        assertNull(first.appId);
        assertNull(first.currency);
        assertNull(first.response.impressionUrl);
        assertEquals("[first/banner => null/zone]", first.summarize());

        // A missing app_key throws JSONException, and so does a network response without cl_url,
        // below.
        assertThrows(JSONException.class, () -> new AdResponse("{\"network\":[]}"));
        assertThrows(JSONException.class, () -> new AdResponse(("{'app_key':'k','network':["
                + String.format(NETWORK, "x").replace("'cl_url':'c'", "'other':'c'") + "]}").replace('\'', '"')));
    }

    @Test
    public void vastInLineGivesVideoEndCardAndUrls() throws Exception {
        // Leading whitespace before the XML declaration is accepted.
        VastTagData vast = roundTrip(VastTagData.parse("  " + String.format(VAST, MEDIA)));
        assertEquals("http://cdn/v.mp4", vast.videoData.mediaUrl);
        assertArrayEquals(new String[]{"3.0"}, vast.versions);
        assertArrayEquals(new String[]{"a1"}, vast.adIds);
        assertArrayEquals(new String[]{"http://imp"}, vast.impressionUrls);
        // Error URLs are gathered in document order, the Ad's first and the VAST root's last.
        assertArrayEquals(new String[]{"http://err", "http://root-err"}, vast.errorUrls);
        assertEquals("title", vast.adTitle);
        EndCardData card = vast.endCardData;
        assertArrayEquals(new Integer[]{3}, card.ids);
        assertEquals(300, card.width);
        assertEquals("http://card.png", card.staticResource.url);
        assertEquals("http://click", card.clickThroughUrl);
        assertEquals(TrackingEvent.EventType.CREATIVE_VIEW, card.trackingEvents[0].getType());
        assertEquals("http://view", card.trackingEvents[0].url);

        // Video and companions in separate Creative elements still merge; a second companion adds
        // id 4, and its image becomes the static resource.
        VastTagData split = VastTagData.parse(String.format(VAST, MEDIA).replace("</Linear>", "</Linear></Creative><Creative>")
                .replace("</Companion>", "</Companion><Companion id='4' width='320' height='480'><StaticResource "
                        + "creativeType='image/png'>http://tall.png</StaticResource></Companion>"));
        assertEquals("http://cdn/v.mp4", split.videoData.mediaUrl);
        assertArrayEquals(new Integer[]{3, 4}, split.endCardData.ids);
        assertEquals("http://tall.png", split.endCardData.staticResource.url);

        // A Linear with no media file is rejected with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> VastTagData.parse(String.format(VAST, "")));
    }

    @Test
    public void durationsTrackingTypesAndEmptyEndCards() throws Exception {
        // 1 h 2 min 3 s = 3600000 + 120000 + 3000 = 3723000 ms.
        assertEquals(3723000, VastTagData.parseDuration("01:02:03"));
        // A fourth field after a colon and a fraction after a dot both give milliseconds: 5 s plus
        // 250 ms is 5250.
        assertEquals(5250, VastTagData.parseDuration("00:00:05:250"));
        assertEquals(5250, VastTagData.parseDuration("00:00:05.250"));
        // A duration with only two fields is rejected.
        assertThrows(IllegalStateException.class, () -> VastTagData.parseDuration("00:05"));

        assertEquals(TrackingEvent.EventType.THIRD_QUARTILE, TrackingEvent.EventType.fromValue("thirdQuartile"));
        // "Start" with a capital letter does not match any name and maps to UNKNOWN.
        assertEquals(TrackingEvent.EventType.UNKNOWN, TrackingEvent.EventType.fromValue("Start"));

        EndCardData.Builder builder = new EndCardData.Builder();
        builder.parseCompanion(parserAt("<Companion id='1' width='1' height='1'><AltText>alt</AltText></Companion>"));
        // A companion with only AltText and no StaticResource builds no end card, so build returns
        // null.
        assertNull(builder.build());
    }
}

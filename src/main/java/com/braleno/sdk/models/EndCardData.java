/*
 * Holds one end card built from VAST Companion elements: its ids, size, creative source (static
 * image, iframe or HTML), alt text, click-through and click-tracking URLs, and tracking events.
 * The Builder's parseCompanion is called once per Companion start tag and gathers values across
 * calls. build then turns the lists into arrays and returns null when no creative source is
 * present. StaticResource reads its own XML element and rejects an empty URL. The outer class and
 * StaticResource are Parcelable, with reads mirroring writes field for field.
 */
package com.braleno.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.braleno.sdk.util.XmlParsingUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EndCardData implements Parcelable {
    /**
     * One id per Companion parsed, in document order.
     */
    public final Integer[] ids;
    /**
     * Width and height come from the last Companion parsed, because each parseCompanion call
     * overwrites them.
     */
    public final int width;
    public final int height;
    public final StaticResource staticResource;
    public final String iframeResource;
    public final String htmlResource;
    public final String altText;
    public final String clickThroughUrl;
    public final String[] clickTrackingUrls;
    public final TrackingEvent[] trackingEvents;

    protected EndCardData(Parcel in) {
        // Read back with readSerializable and a cast, matching writeSerializable in writeToParcel;
        // if the read and write orders drift apart, every later field is misassigned.
        ids = (Integer[]) in.readSerializable();
        width = in.readInt();
        height = in.readInt();
        staticResource = in.readParcelable(StaticResource.class.getClassLoader());
        iframeResource = in.readString();
        htmlResource = in.readString();
        altText = in.readString();
        clickThroughUrl = in.readString();
        clickTrackingUrls = in.createStringArray();
        trackingEvents = in.createTypedArray(TrackingEvent.CREATOR);
    }

    /**
     * Stores the given arrays as they are, without copying them.
     */
    public EndCardData(Integer[] ids, int width, int height, StaticResource staticResource,
                       String iframeResource, String htmlResource, String altText,
                       String clickThroughUrl, String[] clickTrackingUrls, TrackingEvent[] trackingEvents) {
        this.ids = ids;
        this.width = width;
        this.height = height;
        this.staticResource = staticResource;
        this.iframeResource = iframeResource;
        this.htmlResource = htmlResource;
        this.altText = altText;
        this.clickThroughUrl = clickThroughUrl;
        this.clickTrackingUrls = clickTrackingUrls;
        this.trackingEvents = trackingEvents;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as EndCardData(Parcel); change both together.
        dest.writeSerializable(ids);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeParcelable(staticResource, flags);
        dest.writeString(iframeResource);
        dest.writeString(htmlResource);
        dest.writeString(altText);
        dest.writeString(clickThroughUrl);
        dest.writeStringArray(clickTrackingUrls);
        dest.writeTypedArray(trackingEvents, flags);
    }

    public static final Creator<EndCardData> CREATOR = new Creator<EndCardData>() {
        @Override
        public EndCardData createFromParcel(Parcel parcel) {
            return new EndCardData(parcel);
        }

        @Override
        public EndCardData[] newArray(int num) {
            return new EndCardData[num];
        }
    };


    /**
     * Gathers data from one or more Companion elements. List fields grow with each call, while
     * single-valued fields are overwritten, so the last Companion's size and resources win.
     */
    public static class Builder {
        private List<Integer> ids = new ArrayList<>();
        private Integer width;
        private Integer height;
        private StaticResource staticResource;
        private String iframeResource;
        private String htmlResource;
        private String altText;
        private String clickThroughUrl;
        private List<String> clickTrackingUrls = new ArrayList<>();
        private List<TrackingEvent> trackingEvents = new ArrayList<>();

        public EndCardData build() {
            // toArray with a presized array fills and returns that array; an empty list gives a
            // zero-length array, never null.
            Integer[] i = ids.toArray(new Integer[ids.size()]);
            String[] c = clickTrackingUrls.toArray(new String[clickTrackingUrls.size()]);
            TrackingEvent[] t = trackingEvents.toArray(new TrackingEvent[trackingEvents.size()]);
            // A card needs a static resource with a non-empty URL, a non-empty iframe resource or
            // a non-empty HTML resource; otherwise build returns null even if ids or tracking URLs
            // were collected. For example, a Companion with only AltText and CompanionClickThrough
            // yields null.
            return (staticResource != null && !staticResource.isMissing())
                    || !TextUtils.isEmpty(iframeResource)
                    || !TextUtils.isEmpty(htmlResource)
                    ? new EndCardData(i, width, height, staticResource, iframeResource, htmlResource, altText, clickThroughUrl, c, t)
                    : null;
        }

        /**
         * Must be called with the parser on a Companion start tag and returns with it on the
         * matching end tag. Each child element is consumed by its own reader or by skip, so the
         * loop only ever sees direct children.
         */
        public void parseCompanion(XmlPullParser parser) throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, null, "Companion");
            // Appends this Companion's id, while width and height replace earlier values.
            ids.add(XmlParsingUtils.intAttribute(parser, "id"));
            width = XmlParsingUtils.intAttribute(parser, "width");
            height = XmlParsingUtils.intAttribute(parser, "height");

            while (parser.next() != XmlPullParser.END_TAG) {
                // Text and whitespace between child elements are passed over.
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equalsIgnoreCase("CompanionClickTracking")) {
                    clickTrackingUrls.add(XmlParsingUtils.text(parser, name));
                } else if (name.equalsIgnoreCase("TrackingEvents")) {
                    // A null result is ignored; otherwise the events are appended after those from
                    // earlier Companions.
                    List<TrackingEvent> events = XmlParsingUtils.parseList(parser, "Tracking", TrackingEvent.class);
                    if (events != null) {
                        trackingEvents.addAll(events);
                    }
                } else if (name.equalsIgnoreCase("StaticResource")) {
                    // The StaticResource constructor throws IllegalStateException on an empty URL,
                    // which aborts the whole parse instead of skipping this Companion.
                    staticResource = new StaticResource(parser);
                } else if (name.equalsIgnoreCase("IFrameResource")) {
                    iframeResource = XmlParsingUtils.text(parser, name);
                } else if (name.equalsIgnoreCase("HTMLResource")) {
                    htmlResource = XmlParsingUtils.text(parser, name);
                } else if (name.equalsIgnoreCase("AltText")) {
                    altText = XmlParsingUtils.text(parser, name);
                } else if (name.equalsIgnoreCase("CompanionClickThrough")) {
                    clickThroughUrl = XmlParsingUtils.text(parser, name);
                } else {
                    // Unrecognised children are consumed whole, so the loop stays at the
                    // Companion's own depth.
                    XmlParsingUtils.skip(parser);
                }
            }
            parser.require(XmlPullParser.END_TAG, null, "Companion");
        }
    }

    /**
     * A static creative: its creativeType attribute and the URL given as the element's text.
     */
    public static class StaticResource implements Parcelable {
        public final String creativeType;
        public final String url;

        protected StaticResource(Parcel in) {
            creativeType = in.readString();
            url = in.readString();
        }

        public StaticResource(XmlPullParser parser) throws XmlPullParserException, IOException {
            parser.require(XmlPullParser.START_TAG, null, "StaticResource");
            this.creativeType = XmlParsingUtils.stringAttribute(parser, "creativeType");
            this.url = XmlParsingUtils.text(parser, "StaticResource");
            // Because an empty URL is rejected here, isMissing can be true only for an instance
            // read from a Parcel.
            if (TextUtils.isEmpty(url)) {
                throw new IllegalStateException("Error parsing CompanionAd tag: companion ad static resource not found");
            }
        }

        /**
         * True for types such as "image/png" or "image/jpeg"; a null creativeType counts as not an
         * image, and the prefix test is case-sensitive, so "IMAGE/png" is false.
         */
        public boolean isImage() {
            return creativeType != null && creativeType.startsWith("image");
        }

        public boolean isMissing() {
            return TextUtils.isEmpty(url);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Two strings, read back in the same order by StaticResource(Parcel).
            dest.writeString(creativeType);
            dest.writeString(url);
        }

        public static final Creator<StaticResource> CREATOR = new Creator<StaticResource>() {
            @Override
            public StaticResource createFromParcel(Parcel parcel) {
                return new StaticResource(parcel);
            }

            @Override
            public StaticResource[] newArray(int num) {
                return new StaticResource[num];
            }
        };

    }
}

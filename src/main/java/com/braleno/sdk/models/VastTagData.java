/*
 * Parses a VAST XML document into a Parcelable description of a video ad: versions, ad systems and
 * ids, title, description, advertiser, impression and error URLs, plus video and end-card data.
 * parse starts parseVast with a fresh parser and Builder. parseVast walks the root VAST element
 * and hands each Ad's Wrapper or InLine body to Builder.parseAd. When a VASTAdTagURI was found, it
 * recurses on the document from AdController.get with the same parser and builder, so data from
 * every level is merged. Builder passes Linear creatives to VideoData.Builder and Companion
 * elements to EndCardData.Builder, and build fails unless a video media URL was found.
 */
package com.braleno.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Xml;

import com.braleno.sdk.core.AdController;
import com.braleno.sdk.util.XmlParsingUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VastTagData implements Parcelable {
    /**
     * One entry per VAST document parsed, outermost first, since each parseVast call adds its
     * root's version before recursing.
     */
    public final String[] versions;
    public final String[] adSystems;
    public final String[] adIds;
    public final String adTitle;
    public final String description;
    public final String advertiser;
    /**
     * Gathered across wrapper and inline levels in the order they were read.
     */
    public final String[] impressionUrls;
    public final String[] errorUrls;
    public final VideoData videoData;
    /**
     * Null when no Companion supplied a creative source; videoData, by contrast, is checked in
     * Builder.build before construction.
     */
    public final EndCardData endCardData;

    /**
     * Reads fields in the same order writeToParcel writes them: five string arrays and strings,
     * then the two nested parcelables.
     */
    protected VastTagData(Parcel in) {
        versions = in.createStringArray();
        adSystems = in.createStringArray();
        adIds = in.createStringArray();
        adTitle = in.readString();
        description = in.readString();
        advertiser = in.readString();
        impressionUrls = in.createStringArray();
        errorUrls = in.createStringArray();
        videoData = in.readParcelable(VideoData.class.getClassLoader());
        endCardData = in.readParcelable(EndCardData.class.getClassLoader());
    }

    public VastTagData(String[] versions, String[] adSystems, String[] adIds, String adTitle, String description,
                       String advertiser, String[] impressionUrls, String[] errorUrls, VideoData videoData, EndCardData endCardData) {
        this.versions = versions;
        this.adSystems = adSystems;
        this.adIds = adIds;
        this.adTitle = adTitle;
        this.description = description;
        this.advertiser = advertiser;
        this.impressionUrls = impressionUrls;
        this.errorUrls = errorUrls;
        this.videoData = videoData;
        this.endCardData = endCardData;
    }

    public static VastTagData parse(String rawXml) throws XmlPullParserException, IOException {
        return parseVast(rawXml, null, null);
    }

    private static VastTagData parseVast(String rawXml, XmlPullParser parser, Builder builder)
            throws XmlPullParserException, IOException {
        // A parser is created only at the top level; nested calls reuse the caller's parser, and
        // setInput below resets it for the new document.
        if (parser == null) {
            parser = Xml.newPullParser();
            // With namespace processing off, getName returns tag names as written, including any
            // prefix.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        }

        // Leading whitespace is removed because an XML declaration, when present, must be the very
        // first thing in the input.
        rawXml = rawXml.trim();
        parser.setInput(new StringReader(rawXml));
        // nextTag moves to the root start tag, and require then throws XmlPullParserException if
        // that root is not VAST.
        parser.nextTag();

        parser.require(XmlPullParser.START_TAG, null, "VAST");

        // The same builder is passed into nested calls, so each level adds to one result.
        if (builder == null) {
            builder = new VastTagData.Builder();
        }

        // With several Ad elements, each parseAd result overwrites this value, so only the last
        // Ad's VASTAdTagURI is followed, and none if that Ad is InLine.
        String nestedVastUrl = null;

        builder.addVersion(XmlParsingUtils.stringAttribute(parser, "version"));

        // Each child is consumed whole, so the first END_TAG seen here is the VAST end tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equalsIgnoreCase("Error")) {
                builder.addError(XmlParsingUtils.text(parser, name));
            } else if (name.equalsIgnoreCase("Ad")) {
                // Records the Ad id, then nextTag steps over whitespace to the Wrapper or InLine
                // start tag that parseAd requires.
                builder.addAdId(XmlParsingUtils.stringAttribute(parser, "id"));
                parser.nextTag();
                nestedVastUrl = builder.parseAd(parser);
                // parseAd ends on the Wrapper/InLine end tag: step onto the Ad end tag.
                parser.nextTag();
            } else {
                // Other root children are consumed whole so the loop stays at depth one.
                XmlParsingUtils.skip(parser);
            }
        }

        // The nested document is fetched from the Wrapper's URL.
        // The nested call's own result is dropped. Its build runs on the same builder, so a
        // missing video throws there before the outer build.
        if (nestedVastUrl != null) {
            parseVast(AdController.get(nestedVastUrl), parser, builder);
        }
        // Throws IllegalStateException when no level supplied a media URL.
        return builder.build();
    }

    /**
     * Converts "HH:MM:SS", "HH:MM:SS.mmm" or "HH:MM:SS:mmm" to milliseconds. "01:02:03" gives
     * ((1*60+2)*60+3)*1000 = 3723000, and "00:00:05.250" and "00:00:05:250" give 5250.
     */
    public static int parseDuration(String s) {
        String[] time = s.split(":");
        // "01:02" has two parts and throws IllegalStateException; a non-numeric part throws
        // NumberFormatException from the parse calls below.
        if (time == null || time.length < 3 || time.length > 4) {
            throw new IllegalStateException("Wrong number of arguments - expecting 3-4 numbers separated with ':'");
        }
        int rawDuration = Integer.parseInt(time[0]);
        rawDuration = rawDuration * 60 + Integer.parseInt(time[1]);
        // Math.round gives the nearest millisecond, so "00:00:01.0004" yields 1000.
        rawDuration = (int) Math.round((rawDuration * 60 + Double.parseDouble(time[2])) * 1000);
        if (time.length > 3) {
            // We have milliseconds.
            rawDuration += Integer.parseInt(time[3]);
        }
        return rawDuration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as VastTagData(Parcel); change both together.
        dest.writeStringArray(versions);
        dest.writeStringArray(adSystems);
        dest.writeStringArray(adIds);
        dest.writeString(adTitle);
        dest.writeString(description);
        dest.writeString(advertiser);
        dest.writeStringArray(impressionUrls);
        dest.writeStringArray(errorUrls);
        dest.writeParcelable(videoData, flags);
        dest.writeParcelable(endCardData, flags);
    }

    public static final Creator<VastTagData> CREATOR = new Creator<VastTagData>() {
        @Override
        public VastTagData createFromParcel(Parcel parcel) {
            return new VastTagData(parcel);
        }

        @Override
        public VastTagData[] newArray(int num) {
            return new VastTagData[num];
        }
    };

    /**
     * Gathers values across every VAST level of one parse. Lists append, while adTitle,
     * description and advertiser keep the last value read, which with nested wrappers is the
     * innermost document's when it has one.
     */
    public static class Builder {
        private List<String> versions = new ArrayList<>();
        private List<String> adSystems = new ArrayList<>();
        private List<String> adIds = new ArrayList<>();
        private String adTitle;
        private String description;
        private String advertiser;
        private List<String> impressionUrls = new ArrayList<>();
        private List<String> errorUrls = new ArrayList<>();
        private VideoData.Builder videoBuilder = new VideoData.Builder();
        private EndCardData.Builder endCardBuilder = new EndCardData.Builder();

        /**
         * Reads each Creative in turn, such as a Linear one and a CompanionAds one.
         */
        private void parseCreatives(XmlPullParser parser) throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, null, "Creatives");
            // Moves to the first Creative start tag, or to the Creatives end tag when there are
            // none, which ends the loop at once.
            parser.nextTag();
            while (parser.getEventType() != XmlPullParser.END_TAG) {
                parser.require(XmlPullParser.START_TAG, null, "Creative");
                // the creative id is read but not kept
                XmlParsingUtils.stringAttribute(parser, "id");
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }

                    String name = parser.getName();
                    if (name.equalsIgnoreCase("Linear")) {
                        videoBuilder.parseLinear(parser);
                    } else if (name.equalsIgnoreCase("CompanionAds")) {
                        // Each Companion inside CompanionAds goes to the end card builder.
                        while (parser.nextTag() != XmlPullParser.END_TAG) {
                            // parseCompanion requires a Companion start tag, so any other element
                            // directly inside CompanionAds throws.
                            endCardBuilder.parseCompanion(parser);
                        }
                        parser.require(XmlPullParser.END_TAG, null, "CompanionAds");
                    } else {
                        XmlParsingUtils.skip(parser);
                    }
                }
                parser.require(XmlPullParser.END_TAG, null, "Creative");
                // Steps to the next Creative start tag or to the Creatives end tag; non-whitespace
                // text between Creative elements makes nextTag throw.
                parser.nextTag();
            }
            parser.require(XmlPullParser.END_TAG, null, "Creatives");
        }

        /**
         * Expects the parser on an Extensions start tag and returns on its end tag; each direct
         * child must be an Extension element, or require throws, and everything inside is
         * discarded.
         */
        private void parseExtensions(XmlPullParser parser) throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, null, "Extensions");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                parser.require(XmlPullParser.START_TAG, null, "Extension");
                XmlParsingUtils.stringAttribute(parser, "name");
                // extension contents are skipped
                XmlParsingUtils.skip(parser);
            }
        }

        /**
         * Both sub-builders are built first. A null end card is allowed, but a missing video or
         * media URL throws IllegalStateException, so parse throws for any document with no usable
         * Linear media.
         */
        public VastTagData build() {
            String[] v = versions.toArray(new String[versions.size()]);
            String[] a = adSystems.toArray(new String[adSystems.size()]);
            String[] i = adIds.toArray(new String[adIds.size()]);
            String[] im = impressionUrls.toArray(new String[impressionUrls.size()]);
            String[] er = errorUrls.toArray(new String[errorUrls.size()]);
            VideoData video = videoBuilder.build();
            EndCardData endCard = endCardBuilder.build();
            if (video == null || video.mediaUrl == null) {
                throw new IllegalStateException("Empty video file information");
            }
            return new VastTagData(v, a, i, adTitle, description, advertiser, im, er, video, endCard);
        }

        /**
         * Must be called on a Wrapper or InLine start tag. It collects that element's children
         * into this builder and returns the VASTAdTagURI text, or null when there is none, as with
         * an InLine.
         */
        public String parseAd(XmlPullParser parser) throws XmlPullParserException, IOException {
            // expecting (parser.getEventType() == XmlPullParser.START_TAG)
            boolean name_ok = false;
            boolean type_ok = (XmlPullParser.START_TAG == parser.getEventType());

            String name = parser.getName();
            // This check is exact and case-sensitive, unlike the child names below, so a tag
            // spelled "Inline" throws.
            name_ok = (null != name) && (name.equals("Wrapper") || name.equals("InLine"));

            if (!type_ok || !name_ok) {
                throw new XmlPullParserException("expected START_TAG of 'Wrapper' or 'InLine'");
            }

            String nestedVast = null;
            // Ends on the Wrapper or InLine end tag, which parseVast then steps past.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                name = parser.getName();
                if (name.equalsIgnoreCase("AdSystem")) {
                    adSystems.add(XmlParsingUtils.text(parser, name));
                } else if (name.equalsIgnoreCase("AdTitle")) {
                    adTitle = XmlParsingUtils.text(parser, name);
                } else if (name.equalsIgnoreCase("Description")) {
                    description = XmlParsingUtils.text(parser, name);
                } else if (name.equalsIgnoreCase("Advertiser")) {
                    advertiser = XmlParsingUtils.text(parser, name);
                } else if (name.equalsIgnoreCase("Error")) {
                    errorUrls.add(XmlParsingUtils.text(parser, name));
                } else if (name.equalsIgnoreCase("Impression")) {
                    // Repeated Impression elements each append, across every level.
                    impressionUrls.add(XmlParsingUtils.text(parser, name));
                } else if (name.equalsIgnoreCase("VASTAdTagURI")) {
                    nestedVast = XmlParsingUtils.text(parser, name);
                    // An empty VASTAdTagURI throws IllegalStateException instead of being treated
                    // as absent.
                    if (TextUtils.isEmpty(nestedVast)) {
                        throw new IllegalStateException("Empty " + name);
                    }
                } else if (name.equalsIgnoreCase("Creatives")) {
                    parseCreatives(parser);
                } else if (name.equalsIgnoreCase("Extensions")) {
                    parseExtensions(parser);
                } else {
                    XmlParsingUtils.skip(parser);
                }
            }
            return nestedVast;
        }

        public void addVersion(String version) {
            versions.add(version);
        }

        public void addAdId(String id) {
            adIds.add(id);
        }

        /**
         * Used by parseVast for root-level Error elements; Error elements inside an Ad are added
         * by parseAd instead.
         */
        public void addError(String error) {
            errorUrls.add(error);
        }
    }
}

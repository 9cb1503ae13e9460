/*
 * Carries the media URL of a VAST Linear creative and can cross a Parcel. The Builder walks one
 * Linear element with a pull parser, keeping the first MediaFile's text and skipping every other
 * child through XmlParsingUtils; build then wraps what it found, a null URL when no MediaFile
 * came.
 */
package com.braleno.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.braleno.sdk.util.XmlParsingUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The video of a VAST Linear creative.
 */
public class VideoData implements Parcelable {
    public final String mediaUrl;

    /**
     * Reads back the single string in the order writeToParcel writes it.
     */
    protected VideoData(Parcel in) {
        mediaUrl = in.readString();
    }

    public VideoData(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mediaUrl);
    }

    public static final Creator<VideoData> CREATOR = new Creator<VideoData>() {
        @Override
        public VideoData createFromParcel(Parcel parcel) {
            return new VideoData(parcel);
        }

        @Override
        public VideoData[] newArray(int num) {
            return new VideoData[num];
        }
    };

    public static class Builder {
        /**
         * Null until a MediaFile is read; once set, a later parseLinear on this builder keeps it.
         */
        private String mediaUrl;

        /**
         * The parser must sit on the Linear start tag and is left on its end tag. The first
         * MediaFile gives the media URL; every other child is skipped.
         */
        public void parseLinear(XmlPullParser parser) throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, null, "Linear");
            while (parser.next() != XmlPullParser.END_TAG) {
                // Text and other events between child tags are passed over.
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                if (parser.getName().equalsIgnoreCase("MediaFiles")) {
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            continue;
                        }
                        String name = parser.getName();
                        // Once mediaUrl is set, later MediaFile elements are skipped like any
                        // other child.
                        if (name.equalsIgnoreCase("MediaFile") && mediaUrl == null) {
                            mediaUrl = XmlParsingUtils.text(parser, name);
                        } else {
                            XmlParsingUtils.skip(parser);
                        }
                    }
                } else {
                    XmlParsingUtils.skip(parser);
                }
            }
            // Throws XmlPullParserException unless the walk ended on Linear's end tag.
            parser.require(XmlPullParser.END_TAG, null, "Linear");
        }

        public VideoData build() {
            return new VideoData(mediaUrl);
        }
    }
}

/*
 * Represents one VAST Tracking element: an event name taken from its event attribute and a URL
 * taken from its text. The XML constructor expects the parser on a Tracking start tag, and getType
 * maps the stored name to an EventType on each call. Parcel reads mirror the writes in the same
 * two-field order.
 */
package com.braleno.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.braleno.sdk.util.Logger;
import com.braleno.sdk.util.XmlParsingUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TrackingEvent implements Parcelable {
    public final String event;
    public final String url;

    protected TrackingEvent(Parcel in) {
        event = in.readString();
        url = in.readString();
    }

    public TrackingEvent(XmlPullParser parser) throws XmlPullParserException, IOException {
        // require throws XmlPullParserException unless the current event is a Tracking start tag.
        parser.require(XmlPullParser.START_TAG, null, "Tracking");
        event = XmlParsingUtils.stringAttribute(parser, "event");
        url = XmlParsingUtils.text(parser, "Tracking");
    }

    /**
     * Worked out on every call rather than stored; an unrecognised name is logged and gives
     * UNKNOWN, and a null event makes the String switch throw NullPointerException.
     */
    public EventType getType() {
        return EventType.fromValue(event);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(event);
        dest.writeString(url);
    }

    public static final Creator<TrackingEvent> CREATOR = new Creator<TrackingEvent>() {
        @Override
        public TrackingEvent createFromParcel(Parcel parcel) {
            return new TrackingEvent(parcel);
        }

        @Override
        public TrackingEvent[] newArray(int num) {
            return new TrackingEvent[num];
        }
    };

    /**
     * Tracking event names this code recognises, plus UNKNOWN for any other name.
     */
    public enum EventType {
        CREATIVE_VIEW,
        START,
        FIRST_QUARTILE,
        MIDPOINT,
        THIRD_QUARTILE,
        COMPLETE,
        MUTE,
        UNMUTE,
        PAUSE,
        REWIND,
        RESUME,
        SKIP,
        UNKNOWN;

        /**
         * Matching is exact and case-sensitive, so "Start" or "first_quartile" reach the default
         * branch, get logged and give UNKNOWN.
         */
        public static EventType fromValue(String value) {
            switch (value) {
                case "creativeView":
                    return CREATIVE_VIEW;
                case "start":
                    return START;
                case "firstQuartile":
                    return FIRST_QUARTILE;
                case "midpoint":
                    return MIDPOINT;
                case "thirdQuartile":
                    return THIRD_QUARTILE;
                case "complete":
                    return COMPLETE;
                case "mute":
                    return MUTE;
                case "unmute":
                    return UNMUTE;
                case "pause":
                    return PAUSE;
                case "rewind":
                    return REWIND;
                case "resume":
                    return RESUME;
                case "skip":
                    return SKIP;
                default:
                    Logger.log(TrackingEvent.class.getSimpleName(), "Unknown tracking event: " + value);
                    return UNKNOWN;
            }
        }
    }
}

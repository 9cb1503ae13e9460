/*
 * Shared by the VAST model parsers. text reads a leaf element, skip passes over an unwanted
 * subtree, and parseList walks a container's children and builds each matching one through
 * reflection. Because each reader returns with the parser on its element's end tag, a caller's
 * next() moves straight on to the following sibling.
 */
package com.braleno.sdk.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Pull-parser helpers for the VAST models. Each one that reads an element starts on its start tag
 * and leaves the parser on its end tag.
 */
public final class XmlParsingUtils {

    private XmlParsingUtils() {
    }

    /**
     * Null when the attribute is absent.
     */
    public static String stringAttribute(XmlPullParser parser, String name) {
        return parser.getAttributeValue(null, name);
    }

    /**
     * Null when the attribute is absent; a value that is not a whole number throws
     * NumberFormatException.
     */
    public static Integer intAttribute(XmlPullParser parser, String name) {
        String value = stringAttribute(parser, name);
        // The value is trimmed first, so " 300 " gives 300, while an empty or blank value throws
        // NumberFormatException.
        return value == null ? null : Integer.valueOf(value.trim());
    }

    /**
     * The trimmed text of the element, CDATA included; empty when it has none.
     */
    public static String text(XmlPullParser parser, String name) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, name);
        String result = "";
        // A TEXT event comes only when the element holds text; for an empty element such as
        // <Error></Error>, next() is already the end tag and the result stays empty.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText().trim();
            // Moves from the text onto the end tag; an element that holds child elements fails the
            // require below with XmlPullParserException.
            parser.nextTag();
        }
        parser.require(XmlPullParser.END_TAG, null, name);
        return result;
    }

    /**
     * Skips the element with everything inside it.
     */
    public static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, null);
        // Depth counts open elements: for <a><b/></a> it goes 1, 2, 1, 0, and the loop stops with
        // the parser on </a>.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.END_DOCUMENT:
                    throw new XmlPullParserException("Unexpected end of document", parser, null);
            }
        }
    }

    /**
     * Builds one item through type's XmlPullParser constructor for each child named tag; other
     * children are skipped.
     */
    public static <T> List<T> parseList(XmlPullParser parser, String tag, Class<T> type)
            throws IOException, XmlPullParserException {
        // Kept so that the final require can check that the loop ended on this container's own end
        // tag.
        String container = parser.getName();
        List<T> list = new ArrayList<>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            // Case is ignored, so a child named mediafile is read for the tag MediaFile.
            if (parser.getName().equalsIgnoreCase(tag)) {
                try {
                    list.add(type.getConstructor(XmlPullParser.class).newInstance(parser));
                } catch (ReflectiveOperationException e) {
                    // An exception from the constructor arrives wrapped, and its cause goes into
                    // the message; a type with no public XmlPullParser constructor fails here too,
                    // with a null cause.
                    throw new XmlPullParserException("Cannot read " + tag + ": " + e.getCause(), parser, e);
                }
            } else {
                skip(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, null, container);
        return list;
    }
}

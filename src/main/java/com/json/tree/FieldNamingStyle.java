/*
 * Turns a reflected field's name into a serialized name: each constant applies its rule to
 * Field.getName(), either unchanged, with the first letter capitalized, or split before every
 * uppercase letter by a space, underscore or dash. The underscore and dash styles then lowercase
 * the result in the English locale, so the outcome does not depend on the device's default locale.
 */
package com.json.tree;

import java.lang.reflect.Field;
import java.util.Locale;

public enum FieldNamingStyle implements FieldNameTranslator {

    IDENTITY() {

        @Override
        public String translate(Field field) {
            return field.getName();
        }

    },

    UPPER_CAMEL_CASE() {

        @Override
        public String translate(Field field) {
            return capitalizeFirstLetter(field.getName());
        }

    },

    UPPER_CAMEL_CASE_WITH_SPACES() {

        @Override
        public String translate(Field field) {
            // Splits first and then capitalizes, so "userName" becomes "user Name" and then "User
            // Name".
            return capitalizeFirstLetter(splitCamelWith(field.getName(), " "));
        }

    },

    LOWER_CASE_WITH_UNDERSCORES() {
        @Override
        public String translate(Field field) {
            return splitCamelWith(field.getName(), "_").toLowerCase(Locale.ENGLISH);
        }
    },

    LOWER_CASE_WITH_DASHES() {
        @Override
        public String translate(Field field) {
            return splitCamelWith(field.getName(), "-").toLowerCase(Locale.ENGLISH);
        }
    };

    private static String joinCharWithTail(char ch, String tail, int index) {
        // If index is past the end of tail, only the character is returned. For "a", index becomes
        // 1, and 1 < 1 is false, so the result is "A".
        return index < tail.length() ? ch + tail.substring(index) : String.valueOf(ch);
    }

    private static String capitalizeFirstLetter(String str) {
        char c;
        StringBuilder sb = new StringBuilder();
        int index = 0;
        // copy leading non-letters, stopping at the first letter
        for (c = str.charAt(0); index < str.length() - 1 && !Character.isLetter(c); ++index, c = str.charAt(index)) {
            sb.append(c);
        }
        if (index == str.length()) {
            return sb.toString();
        }
        // An uppercase first letter returns the input unchanged. Otherwise the copied prefix is
        // followed by the uppercased letter and the rest of the string, so "_value" gives "_" +
        // "V" + "alue" = "_Value".
        if (!Character.isUpperCase(c)) {
            sb.append(joinCharWithTail(Character.toUpperCase(c), str, ++index));
        } else {
            return str;
        }
        return sb.toString();
    }

    private static String splitCamelWith(String str, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); ++i) {
            char c = str.charAt(i);
            // The non-empty check stops a separator from being placed before a leading capital, so
            // "URL" with "_" gives "U_R_L".
            if (Character.isUpperCase(c) && sb.length() != 0) {
                sb.append(separator);
            }
            sb.append(c);
        }
        return sb.toString();
    }

}

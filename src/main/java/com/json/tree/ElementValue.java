/*
 * Wraps a single JSON scalar and derives every numeric conversion from asNumber, so a numeric
 * string converts just like a number.
 */
package com.json.tree;

import java.math.BigDecimal;

/**
 * A JSON number, string or boolean. A string converts to a number when it holds one.
 */
public final class ElementValue extends Element {
    /**
     * Holds a Number, a String or a boxed Boolean, fixed by whichever constructor was used.
     */
    private final Object value;

    public ElementValue(Number value) {
        this.value = value;
    }

    public ElementValue(String value) {
        this.value = value;
    }

    public ElementValue(boolean value) {
        this.value = value;
    }

    @Override
    public Number asNumber() {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof String) {
            // Parsed as a BigDecimal, so "12.5" becomes 12.5, while a non-numeric string throws
            // NumberFormatException.
            return new BigDecimal((String) value);
        }
        return super.asNumber();
    }

    @Override
    public String asString() {
        return String.valueOf(value);
    }

    @Override
    public double asDouble() {
        return asNumber().doubleValue();
    }

    @Override
    public long asLong() {
        // Narrowing truncates: a value of "12.9" gives 12 here, and asInt does the same.
        return asNumber().longValue();
    }

    @Override
    public int asInt() {
        return asNumber().intValue();
    }

    @Override
    public boolean asBoolean() {
        return value instanceof Boolean ? (Boolean) value : super.asBoolean();
    }

    @Override
    public boolean equals(Object o) {
        // Compares the boxed values, so the string "1" and the number 1 differ, and so do an
        // Integer 1 and a Long 1.
        return o == this || o instanceof ElementValue && ((ElementValue) o).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}

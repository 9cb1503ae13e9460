/*
 * Base of the JSON tree: every as-conversion throws by default, and subclasses override only the
 * ones their kind of value supports.
 */
package com.json.tree;

/**
 * A node of a JSON tree. Each conversion that a kind of element does not support throws
 * UnsupportedOperationException.
 */
public abstract class Element {

    private UnsupportedOperationException unsupported(String to) {
        // Uses the runtime subclass name, so NullElement.asInt() reports "NullElement cannot
        // convert to an int".
        return new UnsupportedOperationException(getClass().getSimpleName() + " cannot convert to " + to);
    }

    public Number asNumber() {
        throw unsupported("a number");
    }

    public String asString() {
        throw unsupported("a string");
    }

    public double asDouble() {
        throw unsupported("a double");
    }

    public long asLong() {
        throw unsupported("a long");
    }

    public int asInt() {
        throw unsupported("an int");
    }

    public boolean asBoolean() {
        throw unsupported("a boolean");
    }
}

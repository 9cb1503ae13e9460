/*
 * Overrides no conversion, so every as-method throws UnsupportedOperationException from Element;
 * toString gives "null".
 */
package com.json.tree;

/**
 * JSON null. NULL is the only instance, so it equals itself alone.
 */
public final class NullElement extends Element {
    public static final NullElement NULL = new NullElement();

    private NullElement() {
    }

    @Override
    public String toString() {
        return "null";
    }
}

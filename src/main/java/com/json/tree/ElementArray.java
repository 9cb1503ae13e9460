package com.json.tree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An array of {@link Element}s, itself usable as an {@link Element}.
 */
public final class ElementArray extends Element implements Iterable<Element> {

    private final List<Element> elements = new ArrayList<>();

    /**
     * Returns the number of elements in the wrapped array.
     *
     * @return array size
     */
    public int size() {
        return elements.size();
    }

    /**
     * Returns the value from the wrapped array, located by the specified {@code index}.
     *
     * @param index the given position in the array
     * @return element located by the specified {@code index}
     * @throws IndexOutOfBoundsException if {@code index < 0 || index >= size()}
     */
    public Element get(int index) {
        return elements.get(index);
    }

    /**
     * Adds the given {@code element} to the wrapped array.
     *
     * @param element to be added to the wrapped array
     */
    public void add(Element element) {
        // Null is stored as NullElement.NULL, so get and iteration never yield a Java null.
        Element value = element == null ? NullElement.NULL : element;
        elements.add(value);
    }

    @Override
    public Number asNumber() {
        // Only a one-element array converts to a scalar, by delegating to its sole element. For
        // example, [5] gives 5, while [] or [5, 6] throws IllegalStateException.
        if (elements.size() != 1) {
            throw new IllegalStateException();
        }
        return elements.get(0).asNumber();
    }

    @Override
    public String asString() {
        if (elements.size() != 1) {
            throw new IllegalStateException();
        }
        return elements.get(0).asString();
    }

    @Override
    public double asDouble() {
        if (elements.size() != 1) {
            throw new IllegalStateException();
        }
        return elements.get(0).asDouble();
    }

    @Override
    public long asLong() {
        if (elements.size() != 1) {
            throw new IllegalStateException();
        }
        return elements.get(0).asLong();
    }

    @Override
    public boolean equals(Object o) {
        // Two arrays are equal when they hold equal elements in the same order. hashCode uses the
        // same list, so the two stay consistent.
        return o == this || o instanceof ElementArray && ((ElementArray) o).elements.equals(elements);
    }

    @Override
    public int asInt() {
        if (elements.size() != 1) {
            throw new IllegalStateException();
        }
        return elements.get(0).asInt();
    }

    @Override
    public boolean asBoolean() {
        if (elements.size() != 1) {
            throw new IllegalStateException();
        }
        return elements.get(0).asBoolean();
    }

    @Override
    public int hashCode() {
        return elements.hashCode();
    }

    @Override
    public Iterator<Element> iterator() {
        // This is the backing list's own iterator, so its remove() changes the array.
        return elements.iterator();
    }

}

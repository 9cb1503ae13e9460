/*
 * Unit tests for two parts of the JSON tree: how ElementArray converts, stores and compares its
 * elements, and how each FieldNamingStyle turns a Java field's name into a key.
 */
package com.json.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.lang.reflect.Field;

import org.junit.Test;

public class JsonTreeTest {
    /**
     * Read only by reflection in the naming test, where its run of capitals shows how the styles
     * split words.
     */
    @SuppressWarnings("unused")
    private int someURLValue;

    @Test
    public void elementArrayConvertsOnlyWithOneElement() {
        ElementArray array = new ElementArray();
        // An empty array has no element to convert, so the scalar getters throw.
        assertThrows(IllegalStateException.class, array::asInt);
        array.add(new ElementValue(5));
        assertEquals(5, array.asInt());
        assertEquals(5.0, array.asDouble(), 0);
        assertEquals("5", array.asString());
        assertThrows(UnsupportedOperationException.class, array::asBoolean);
        // A Java null is stored as the NullElement.NULL singleton, so this array equals one built
        // with NULL.
        array.add(null);
        assertSame(NullElement.NULL, array.get(1));
        assertThrows(IllegalStateException.class, array::asLong);

        ElementArray same = new ElementArray();
        same.add(new ElementValue(5));
        same.add(NullElement.NULL);
        assertEquals(same, array);
        assertEquals(same.hashCode(), array.hashCode());
        same.add(new ElementValue(true));
        assertNotEquals(same, array);
    }

    @Test
    public void fieldNamingStylesTranslateNames() throws Exception {
        Field field = JsonTreeTest.class.getDeclaredField("someURLValue");
        assertEquals("someURLValue", FieldNamingStyle.IDENTITY.translate(field));
        assertEquals("SomeURLValue", FieldNamingStyle.UPPER_CAMEL_CASE.translate(field));
        // Each capital starts a new word, so URL becomes three one-letter words.
        assertEquals("Some U R L Value", FieldNamingStyle.UPPER_CAMEL_CASE_WITH_SPACES.translate(field));
        assertEquals("some_u_r_l_value", FieldNamingStyle.LOWER_CASE_WITH_UNDERSCORES.translate(field));
        assertEquals("some-u-r-l-value", FieldNamingStyle.LOWER_CASE_WITH_DASHES.translate(field));
    }
}

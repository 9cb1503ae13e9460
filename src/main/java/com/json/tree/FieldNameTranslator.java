/*
 * Maps a reflected Java field to the key it is written under in JSON.
 */
package com.json.tree;

import java.lang.reflect.Field;

/**
 * Gives the JSON name of a Java field.
 */
public interface FieldNameTranslator {
    String translate(Field field);
}

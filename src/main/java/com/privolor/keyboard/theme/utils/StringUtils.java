/*
 * Emptiness checks that accept null: null and "" both count as empty, and any other string counts
 * as not empty.
 */
package com.privolor.keyboard.theme.utils;

public class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }
}

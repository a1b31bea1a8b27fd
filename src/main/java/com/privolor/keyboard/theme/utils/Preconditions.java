/*
 * Throws a RuntimeException carrying errorMessage when expression is false, and returns silently
 * otherwise.
 */
package com.privolor.keyboard.theme.utils;

public class Preconditions {
    public static void checkArgument(boolean expression, String errorMessage) {
        if (!expression) {
            throw new RuntimeException(errorMessage);
        }
    }
}

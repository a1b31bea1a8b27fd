/*
 * Holds twelve int values in a fixed order. Code that indexes themeStyleIds depends on both that
 * order and the count.
 */
package com.privolor.keyboard.theme.utils;

public class ThemeIds {

    public static final int[] themeStyleIds = {
            2131886288,
            2131886292,
            2131886293,
            2131886294,
            2131886295,
            2131886296,
            2131886297,
            2131886298,
            2131886299,
            2131886289,
            2131886290,
            2131886291,
    };
}

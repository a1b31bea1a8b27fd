/*
 * Converts dp to pixels by the display density: 10 dp at density 2.0 gives 20 px.
 */
package com.privolor.keyboard.theme.utils;

import android.content.Context;

public class UiUtils {

    public static float dpToPx(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}

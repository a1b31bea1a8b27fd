package com.privolor.keyboard.theme.utils;

import android.graphics.drawable.AnimationDrawable;

public class AnimationDrawableUtils {

    /**
     * One cycle of the animation, in ms: the sum of its frame durations.
     */
    public static int getTotalDuration(AnimationDrawable animation) {
        int total = 0;
        for (int i = 0; i < animation.getNumberOfFrames(); i++) {
            total += animation.getDuration(i);
        }
        return total;
    }
}

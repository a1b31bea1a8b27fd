package com.privolor.keyboard.theme.supercolor.ads;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Makes an ad's call to action stand out: it pulses gently for as long as it is shown.
 */
public class CallToActionDecorator {

    public static void decorate(View callToAction) {
        ObjectAnimator pulse = ObjectAnimator.ofPropertyValuesHolder(callToAction,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.08f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.08f));
        pulse.setDuration(600);
        pulse.setRepeatCount(ValueAnimator.INFINITE);
        pulse.setRepeatMode(ValueAnimator.REVERSE);
        pulse.start();
    }
}

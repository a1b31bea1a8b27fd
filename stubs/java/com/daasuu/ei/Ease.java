// Replacement for the EasingInterpolator library (com.daasuu:EasingInterpolator), which is not served: the easing
// curves the app uses.
package com.daasuu.ei;

public enum Ease {
    QUAD_IN_OUT
}

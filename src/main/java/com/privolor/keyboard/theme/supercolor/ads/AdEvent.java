package com.privolor.keyboard.theme.supercolor.ads;

/**
 * What the user did with a shown ad: OPEN when a click opened it outside the app.
 */
public enum AdEvent {
    OPEN
}

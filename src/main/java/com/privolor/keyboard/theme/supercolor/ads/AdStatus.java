package com.privolor.keyboard.theme.supercolor.ads;

/**
 * Where an ad is in its life: loading, ready to show, failed, or shown and closed.
 */
public enum AdStatus {
    LOADING,
    READY,
    ERROR,
    CLOSED
}

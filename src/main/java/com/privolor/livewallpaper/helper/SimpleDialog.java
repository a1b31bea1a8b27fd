package com.privolor.livewallpaper.helper;

/**
 * A dialog with a positive and a negative answer.
 */
public class SimpleDialog {

    public enum Result {
        POSITIVE,
        NEGATIVE
    }
}

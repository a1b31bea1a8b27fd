/*
 * Holds a notification's title and subtitle for one language code. The values can be read only
 * through getters, and the class is Serializable so it can be passed in a Bundle.
 */
package com.privolor.keyboard.theme.supercolor.wavenotifications.model;

import java.io.Serializable;

/**
 * A notification's title and subtitle in one language.
 */
public class TextContent implements Serializable {
    private String language;
    private String title;
    private String subtitle;

    public String getLanguage() {
        return language;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}

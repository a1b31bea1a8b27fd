/*
 * Wraps app link data; create returns a new holder without reading the data.
 */
package com.privolor.keyboard.theme.supercolor.core;

import com.facebook.applinks.AppLinkData;

public class AppLinkHolder {

    public static AppLinkHolder create(AppLinkData data) {

        return new AppLinkHolder();

    }

}

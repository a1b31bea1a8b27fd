package com.privolor.keyboard.theme.supercolor.core;

import com.facebook.applinks.a;

public class AppLinkHolder {

    /**
     * Each call builds a fresh holder; nothing from data is stored on it.
     */
    public static AppLinkHolder create(a data) {

        AppLinkHolder holder = new AppLinkHolder();

        return holder;

    }

}

/*
 * Implements DependencyProvider and only stores the MainActivity passed to its constructor; it
 * declares no methods of its own.
 */
package com.privolor.keyboard.theme.supercolor;

import com.privolor.keyboard.theme.supercolor.di.DependencyProvider;

public final class SettingsProvider implements DependencyProvider {

    private final MainActivity mainActivity;

    public SettingsProvider(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
}

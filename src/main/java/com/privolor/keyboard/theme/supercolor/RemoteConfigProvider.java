/*
 * Implements DependencyProvider and only stores the MainActivity given at construction; it
 * declares no methods of its own here.
 */
package com.privolor.keyboard.theme.supercolor;

import com.privolor.keyboard.theme.supercolor.di.DependencyProvider;

public final class RemoteConfigProvider implements DependencyProvider {

    private final MainActivity mainActivity;

    public RemoteConfigProvider(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
}

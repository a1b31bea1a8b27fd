/*
 * Implements ViewModelFactory and only stores the MainActivity passed to its constructor; it
 * declares no methods of its own.
 */
package com.privolor.keyboard.theme.supercolor;

import com.privolor.keyboard.theme.supercolor.di.ViewModelFactory;

public final class ActivityScopeProvider implements ViewModelFactory {

    private final MainActivity mainActivity;

    public ActivityScopeProvider(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
}

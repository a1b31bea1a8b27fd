package com.privolor.livewallpaper.util;

/**
 * The state of the app's home screen, for code that runs off that screen (the splash loading thread, ad
 * analytics). Null until the screen is created.
 */
public class AppState {
    private static final AppState INSTANCE = new AppState();

    public enum ActivityState {
        Created, Resumed, Paused, Destroyed;

        public boolean isPaused() {
            return this == Paused;
        }

        public boolean isResumed() {
            return this == Resumed;
        }
    }

    public volatile ActivityState activityState;

    public static AppState get() {
        return INSTANCE;
    }
}

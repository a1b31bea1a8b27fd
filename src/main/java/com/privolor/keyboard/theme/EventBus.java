package com.privolor.keyboard.theme;

import com.squareup.otto.Bus;

/**
 * The app's one event bus: screens post on it and MainActivity subscribes.
 */
public class EventBus {
    private static final Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }
}

package com.privolor.livewallpaper.util;

/**
 * Values the analytics events carry.
 */
public class EventsConstants {

    /**
     * Where a screen was opened from.
     */
    public enum OpenLocation {
        AFTER_CALL("after_call");

        private final String value;

        OpenLocation(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}

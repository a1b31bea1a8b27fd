/*
 * Immutable Countdown holding a fixed number of seconds; equals() compares it against any
 * Countdown through getSecondsLeft().
 */
package com.privolor.livewallpaper.theme;

final class DiscountViewState extends Countdown {
    private final long timeRemainingSeconds;

    DiscountViewState(long timeRemainingSeconds) {
        this.timeRemainingSeconds = timeRemainingSeconds;
    }

    @Override
    public long getSecondsLeft() {
        return timeRemainingSeconds;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof Countdown) {
            Countdown that = (Countdown) o;
            return (this.timeRemainingSeconds == that.getSecondsLeft());
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = 1;
        hash *= 1000003;
        // Folds the long into an int the same way Long.hashCode does and mixes it with the seed
        // 1000003; for 5 seconds the result is 1000003 ^ 5 = 1000006.
        hash ^= (int) ((timeRemainingSeconds >>> 32) ^ timeRemainingSeconds);
        return hash;
    }

    @Override
    public String toString() {
        return "DiscountViewState{"
                + "timeRemainingSeconds=" + timeRemainingSeconds
                + "}";
    }

}

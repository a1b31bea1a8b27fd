/*
 * Immutable OfferState holding the startup and premium flags that renderState reads; equals()
 * compares both flags against any OfferState.
 */
package com.privolor.livewallpaper.theme;

final class MainViewState extends OfferState {
    private final boolean startupComplete;
    private final boolean premium;

    MainViewState(boolean startupComplete, boolean premium) {
        this.startupComplete = startupComplete;
        this.premium = premium;
    }

    @Override
    public boolean isPremium() {
        return premium;
    }

    @Override
    public boolean isStartupComplete() {
        return startupComplete;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof OfferState) {
            OfferState that = (OfferState) o;
            return (this.startupComplete == that.isStartupComplete())
                    && (this.premium == that.isPremium());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Mixes each flag using Boolean's hash constants 1231 and 1237 with multiplier 1000003.
        // For startupComplete true the first step gives 1000003 ^ 1231 = 1001100, which is then
        // multiplied again before the premium flag is mixed in.
        int h = 1;
        h *= 1000003;
        h ^= startupComplete ? 1231 : 1237;
        h *= 1000003;
        h ^= premium ? 1231 : 1237;
        return h;
    }

    @Override
    public String toString() {
        return "MainViewState{"
                + "startupComplete=" + startupComplete + ", "
                + "premium=" + premium
                + "}";
    }

}

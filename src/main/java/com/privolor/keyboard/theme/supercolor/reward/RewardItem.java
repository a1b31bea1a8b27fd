/*
 * Immutable value built only through its Builder. To change a flag, copy the item with toBuilder,
 * set the new value and build a new item. All five fields are carried through the copy. Only app,
 * unlocked and claimed have getters.
 */
package com.privolor.keyboard.theme.supercolor.reward;

import com.privolor.livewallpaper.data.AppAttrib;

/**
 * One reward: a live wallpaper, and how far the user has got with it (unlocked by a reward, claimed on the
 * wallpaper screen, downloaded, applied). Kept in the settings as JSON.
 */
public class RewardItem {
    private final AppAttrib app;
    private final boolean unlocked;
    private final boolean claimed;
    private final boolean downloaded;
    private final boolean applied;

    /**
     * Values are copied out of the builder, so changing the builder afterwards does not affect an
     * item already built.
     */
    private RewardItem(Builder builder) {
        app = builder.app;
        unlocked = builder.unlocked;
        claimed = builder.claimed;
        downloaded = builder.downloaded;
        applied = builder.applied;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Example: an item with unlocked=true and claimed=false, passed through
     * toBuilder().claimed(true).build(), gives unlocked=true and claimed=true, with app,
     * downloaded and applied unchanged.
     */
    public Builder toBuilder() {
        return builder().app(app).unlocked(unlocked).claimed(claimed).downloaded(downloaded).applied(applied);
    }

    public AppAttrib app() {
        return app;
    }

    public boolean unlocked() {
        return unlocked;
    }

    public boolean claimed() {
        return claimed;
    }

    /**
     * Fields start as null and false, so build() with nothing set gives a null app and all flags
     * false. Each setter returns the same builder for chaining, and each build() takes a fresh
     * snapshot.
     */
    public static class Builder {
        private AppAttrib app;
        private boolean unlocked;
        private boolean claimed;
        private boolean downloaded;
        private boolean applied;

        public Builder app(AppAttrib app) {
            this.app = app;
            return this;
        }

        public Builder unlocked(boolean unlocked) {
            this.unlocked = unlocked;
            return this;
        }

        public Builder claimed(boolean claimed) {
            this.claimed = claimed;
            return this;
        }

        public Builder downloaded(boolean downloaded) {
            this.downloaded = downloaded;
            return this;
        }

        public Builder applied(boolean applied) {
            this.applied = applied;
            return this;
        }

        public RewardItem build() {
            return new RewardItem(this);
        }
    }
}

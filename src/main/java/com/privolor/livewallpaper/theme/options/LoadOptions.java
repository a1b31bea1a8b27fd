package com.privolor.livewallpaper.theme.options;

/**
 * Immutable set of load flags, built only through builder() because the constructor is private.
 */
public class LoadOptions {

    public final String label;
    public final boolean cacheable;
    public final boolean forceRefresh;

    public static Builder builder() {
        return new Builder();
    }

    private LoadOptions(Builder builder) {
        this.label = builder.label;
        this.cacheable = builder.cacheable;
        this.forceRefresh = builder.forceRefresh;
    }

    public static final class Builder {

        /**
         * Fields not set on the builder stay null or false in the built options.
         */
        private String label;
        private boolean cacheable;
        private boolean forceRefresh;

        private Builder() {

        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Builder setCacheable(boolean cacheable) {
            this.cacheable = cacheable;
            return this;
        }

        public Builder setForceRefresh(boolean forceRefresh) {
            this.forceRefresh = forceRefresh;
            return this;
        }

        /**
         * Each build() copies the builder's current values, so later setter calls do not change
         * options already built.
         */
        public LoadOptions build() {
            return new LoadOptions(this);
        }

    }
}

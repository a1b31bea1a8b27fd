/*
 * Immutable options for loading a wallpaper, holding a package name and two flags and built
 * through the nested Builder. The builder's constructor is private, so instances come only from
 * builder(), and fields left unset stay null or false.
 */
package com.privolor.livewallpaper.theme.options;

public class LoadOptions {

    public final String packageName;
    public final boolean vfxScreenEnabled;
    public final boolean fromDownload;

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The builder's values are copied, so later setter calls on the same builder leave an already
     * built LoadOptions unchanged.
     */
    private LoadOptions(Builder builder) {
        this.packageName = builder.packageName;
        this.vfxScreenEnabled = builder.vfxScreenEnabled;
        this.fromDownload = builder.fromDownload;
    }

    public static final class Builder {

        private String packageName;
        private boolean vfxScreenEnabled;
        private boolean fromDownload;

        private Builder() {

        }

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder setVfxScreenEnabled(boolean vfxScreenEnabled) {
            this.vfxScreenEnabled = vfxScreenEnabled;
            return this;
        }

        public Builder setFromDownload(boolean fromDownload) {
            this.fromDownload = fromDownload;
            return this;
        }

        public LoadOptions build() {
            return new LoadOptions(this);
        }

    }
}

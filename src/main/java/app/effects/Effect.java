/*
 * Describes one visual effect as a plain record of public, non-final fields: a name, an icon
 * drawable resource id, an asset path and folder, an EffectMode, and locked, repeating and
 * shader-based flags. Instances can only come from EffectBuilder, because the constructor is
 * private. The builder collects values through chained setters, and build() copies them into a new
 * Effect. NONE is the shared placeholder effect that other code compares against through isNone().
 */
package app.effects;

import com.privolor.diamond.live.wallpaper.R;

public class Effect {

    /**
     * Shared placeholder built with empty strings, the none icon and DEFAULT mode. isNone()
     * matches only this exact object.
     */
    public static final Effect NONE = builder()
            .setName("")
            .setIconRes(R.drawable.ic_none_effects)
            .setPath("")
            .setDescription("")
            .setFolder("")
            .setMode(EffectMode.DEFAULT)
            .setLocked(false)
            .setRepeating(false)
            .setShaderBased(false)
            .build();

    public String name;
    public int iconRes;
    public String path;
    public String folder;
    public EffectMode mode;
    public boolean locked;
    public boolean repeating;
    public boolean shaderBased;

    // The builder's description is accepted but not kept on the effect.
    private Effect(EffectBuilder builder) {
        this.name = builder.name;
        this.iconRes = builder.iconRes;
        this.path = builder.path;
        this.folder = builder.folder;
        this.mode = builder.mode;
        this.locked = builder.locked;
        this.repeating = builder.repeating;
        this.shaderBased = builder.shaderBased;
    }

    /**
     * Effect does not override equals, so this is an identity check. Another effect built with the
     * same values as NONE still returns false.
     */
    public boolean isNone() {
        return NONE.equals(this);
    }

    public static EffectBuilder builder() {
        return new EffectBuilder();
    }

    /**
     * Fields left unset keep Java defaults: null for strings and mode, 0 for the icon, and false
     * for the flags. For example, a preset that never calls setShaderBased gets false.
     */
    public static final class EffectBuilder {
        private String name;
        private int iconRes;
        private String path;
        private String description;
        private String folder;
        private EffectMode mode;
        private boolean locked;
        private boolean repeating;
        private boolean shaderBased;

        private EffectBuilder() {
        }

        public EffectBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public EffectBuilder setIconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public EffectBuilder setPath(String path) {
            this.path = path;
            return this;
        }

        public EffectBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        public EffectBuilder setFolder(String folder) {
            this.folder = folder;
            return this;
        }

        public EffectBuilder setMode(EffectMode mode) {
            this.mode = mode;
            return this;
        }

        public EffectBuilder setLocked(boolean locked) {
            this.locked = locked;
            return this;
        }

        public EffectBuilder setRepeating(boolean repeating) {
            this.repeating = repeating;
            return this;
        }

        public EffectBuilder setShaderBased(boolean shaderBased) {
            this.shaderBased = shaderBased;
            return this;
        }

        /**
         * Each call returns a new Effect. The builder keeps its values, so a second build()
         * produces an equal-valued but separate object.
         */
        public Effect build() {
            return new Effect(this);
        }
    }
}

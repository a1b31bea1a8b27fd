package app.effects;

/**
 * How a touch effect is emitted. DEFAULT (lifetime 0) keeps one effect under the finger while it is
 * down. Otherwise a new effect is spawned at the touch point and after every minDistance pixels the
 * finger moves, and each one emits for lifetime seconds.
 */
public class EffectMode {

    public static final EffectMode DEFAULT = builder().build();

    public final float lifetime;
    public final float minDistance;

    private EffectMode(Builder builder) {
        this.lifetime = builder.lifetime;
        this.minDistance = builder.minDistance;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private float lifetime;
        private float minDistance;

        private Builder() {
        }

        public Builder setLifetime(float lifetime) {
            this.lifetime = lifetime;
            return this;
        }

        public Builder setMinDistance(float minDistance) {
            this.minDistance = minDistance;
            return this;
        }

        public EffectMode build() {
            return new EffectMode(this);
        }
    }
}

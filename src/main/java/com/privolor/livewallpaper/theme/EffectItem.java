/*
 * Describes one selectable visual effect as a display name plus a drawable resource, and defines
 * the fixed catalogue the carousels show. Items are made only through the nested builder, which
 * collects the two values and hands itself to the private constructor. The catalogue comes in two
 * families, touch effects and overlay effects, each built as constants and then gathered into a
 * list whose order is the order the items appear on screen. Several names, such as Christmas,
 * Hearts and Petals, occur in both families, so an item is told apart by its image rather than its
 * name.
 */
package com.privolor.livewallpaper.theme;

import com.privolor.diamond.live.wallpaper.R;

import java.util.Arrays;
import java.util.List;

public class EffectItem {
    /**
     * Both fields are public and not final, so any holder of an item can change what the carousel
     * shows for it.
     */
    public String name;
    public int imageResId;

    /**
     * Private so that instances only come from Builder.build, which copies the builder's current
     * values.
     */
    private EffectItem(Builder builder) {
        name = builder.name;
        imageResId = builder.imageResId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Values left unset stay at their defaults: a null name and a zero image id.
     */
    public static final class Builder {
        private String name;
        private int imageResId;

        private Builder() {
        }

        public Builder setName(String val) {
            name = val;
            return this;
        }

        public Builder setImageResId(int val) {
            imageResId = val;
            return this;
        }

        /**
         * Each call makes a new item from the current values, so one builder can produce several
         * items.
         */
        public EffectItem build() {
            return new EffectItem(this);
        }
    }


    /**
     * Touch effect constants; each must be declared above TOUCH_EFFECTS, because static fields
     * initialise in source order and a list built earlier would hold nulls.
     */
    public static final EffectItem TOUCH_CHRISTMAS =
            newBuilder()
            .setName("Christmas")
            .setImageResId(R.drawable.img_touch_christmas)
            .build();

    public static final EffectItem TOUCH_CONFETTI =
            newBuilder()
                    .setName("Confetti")
                    .setImageResId(R.drawable.img_touch_confetti)
                    .build();

    public static final EffectItem TOUCH_EXPLOSIONS =
            newBuilder()
                    .setName("Explosions")
                    .setImageResId(R.drawable.img_touch_explosions)
                    .build();

    public static final EffectItem TOUCH_FIREWORKS =
            newBuilder()
                    .setName("Fireworks")
                    .setImageResId(R.drawable.img_touch_fireworks)
                    .build();

    public static final EffectItem TOUCH_HEARTS =
            newBuilder()
                    .setName("Hearts")
                    .setImageResId(R.drawable.img_touch_hearts)
                    .build();

    public static final EffectItem TOUCH_LEAVES =
            newBuilder()
                    .setName("Leaves")
                    .setImageResId(R.drawable.img_touch_leaves)
                    .build();

    public static final EffectItem TOUCH_MAGIC =
            newBuilder()
                    .setName("Magic")
                    .setImageResId(R.drawable.img_touch_magic)
                    .build();

    public static final EffectItem TOUCH_MONEY =
            newBuilder()
                    .setName("Money")
                    .setImageResId(R.drawable.img_touch_money)
                    .build();

    public static final EffectItem TOUCH_PETALS =
            newBuilder()
                    .setName("Petals")
                    .setImageResId(R.drawable.img_touch_petals)
                    .build();

    public static final EffectItem TOUCH_SCREEN_CRACKS =
            newBuilder()
                    .setName("Screen Cracks")
                    .setImageResId(R.drawable.img_touch_screencraks)
                    .build();

    public static final EffectItem TOUCH_SMOKE =
            newBuilder()
                    .setName("Smoke")
                    .setImageResId(R.drawable.img_touch_smoke)
                    .build();

    public static final EffectItem TOUCH_WATER_RIPPLE =
            newBuilder()
                    .setName("Water Ripple")
                    .setImageResId(R.drawable.img_waterripple)
                    .build();

    /**
     * The twelve touch effects in carousel order; Arrays.asList gives a fixed-size list, so adding
     * or removing items throws at runtime, while replacing one in place is allowed.
     */
    public static final List<EffectItem> TOUCH_EFFECTS = Arrays.asList(
            TOUCH_WATER_RIPPLE, TOUCH_FIREWORKS, TOUCH_SCREEN_CRACKS, TOUCH_HEARTS,
            TOUCH_CONFETTI, TOUCH_EXPLOSIONS, TOUCH_MAGIC, TOUCH_LEAVES,
            TOUCH_MONEY, TOUCH_PETALS, TOUCH_SMOKE, TOUCH_CHRISTMAS
    );

    /**
     * Overlay effect constants, mirroring the touch set with their own images; they too must stay
     * above OVERLAY_EFFECTS.
     */
    public static final EffectItem OVERLAY_CHRISTMAS =
            newBuilder()
                    .setName("Christmas")
                    .setImageResId(R.drawable.img_overaly_christmas)
                    .build();

    public static final EffectItem OVERLAY_CONFETTI =
            newBuilder()
                    .setName("Confetti")
                    .setImageResId(R.drawable.img_overaly_confetti)
                    .build();

    public static final EffectItem OVERLAY_DUST =
            newBuilder()
                    .setName("Dust")
                    .setImageResId(R.drawable.img_overaly_dust)
                    .build();

    public static final EffectItem OVERLAY_GLITTER =
            newBuilder()
                    .setName("Glitter")
                    .setImageResId(R.drawable.img_overaly_glitter)
                    .build();

    public static final EffectItem OVERLAY_HEARTS =
            newBuilder()
                    .setName("Hearts")
                    .setImageResId(R.drawable.img_overaly_hearts)
                    .build();

    public static final EffectItem OVERLAY_LEAVES =
            newBuilder()
                    .setName("Leaves")
                    .setImageResId(R.drawable.img_overaly_leaves)
                    .build();

    public static final EffectItem OVERLAY_PETALS =
            newBuilder()
                    .setName("Petals")
                    .setImageResId(R.drawable.img_overaly_petals)
                    .build();

    public static final EffectItem OVERLAY_RAIN =
            newBuilder()
                    .setName("Rain")
                    .setImageResId(R.drawable.img_overaly_rain)
                    .build();

    public static final EffectItem OVERLAY_SNOW =
            newBuilder()
                    .setName("Snow")
                    .setImageResId(R.drawable.img_overaly_snow)
                    .build();

    public static final EffectItem OVERLAY_STARS =
            newBuilder()
                    .setName("Stars")
                    .setImageResId(R.drawable.img_overaly_stars)
                    .build();

    /**
     * The ten overlay effects in carousel order, also a fixed-size list.
     */
    public static final List<EffectItem> OVERLAY_EFFECTS = Arrays.asList(
            OVERLAY_SNOW, OVERLAY_DUST, OVERLAY_HEARTS, OVERLAY_RAIN,
            OVERLAY_CONFETTI, OVERLAY_GLITTER, OVERLAY_LEAVES,
            OVERLAY_PETALS, OVERLAY_STARS, OVERLAY_CHRISTMAS
    );
}

/*
 * Holds the fixed catalogue of effects as static Effect constants, one per overlay background and
 * one per touch response, each built through Effect.builder(). It groups them into two ordered
 * arrays, overlayEffects and touchEffects, and each array starts with Effect.NONE. Lookups turn a
 * stored name back into a preset with fromName, or into its array position with overlayIndexOf and
 * touchIndexOf. Every lookup compares names exactly. When a name matches nothing, each lookup
 * falls back to NONE or to index 0, the NONE slot. All state is static and fixed once the class
 * initializes.
 */
package app.effects;

import com.privolor.diamond.live.wallpaper.R;

public class EffectPresets {

    /**
     * Overlay presets share one shape: the name ends in _bg, and the path is a .p file inside the
     * folder given by setFolder. They use DEFAULT mode, are unlocked and not repeating. They leave
     * shaderBased at the builder's false default.
     */
    public static final Effect bokehBg = Effect.builder()
            .setName("bokeh_bg")
            .setIconRes(R.drawable.ic_overlay_bokeh)
            .setPath("vfx/overlay/bokeh/bokeh_bg.p")
            .setDescription("")
            .setFolder("vfx/overlay/bokeh")
            .setMode(EffectMode.DEFAULT)
            .setLocked(false)
            .setRepeating(false)
            .build();

    public static final Effect cloudsBg = Effect.builder()
            .setName("clouds_bg")
            .setIconRes(R.drawable.ic_overlay_clouds)
            .setPath("vfx/overlay/clouds/clouds_bg.p")
            .setDescription("")
            .setFolder("vfx/overlay/clouds")
            .setMode(EffectMode.DEFAULT)
            .setLocked(false)
            .setRepeating(false)
            .build();

    public static final Effect cometsBg = Effect.builder()
            .setName("comets_bg")
            .setIconRes(R.drawable.ic_overlay_comets)
            .setPath("vfx/overlay/comets/comets_bg.p")
            .setDescription("")
            .setFolder("vfx/overlay/comets")
            .setMode(EffectMode.DEFAULT)
            .setLocked(false)
            .setRepeating(false)
            .build();

    public static final Effect fallingStarsBg = Effect.builder()
            .setName("fallingstars_bg")
            .setIconRes(R.drawable.ic_overlay_fallingstars)
            .setPath("vfx/overlay/fallingstars/fallingstars_bg.p")
            .setDescription("")
            .setFolder("vfx/overlay/fallingstars")
            .setMode(EffectMode.DEFAULT)
            .setLocked(false)
            .setRepeating(false)
            .build();

    public static final Effect flaresBg = Effect.builder()
            .setName("flares_bg")
            .setIconRes(R.drawable.ic_overlay_flares)
            .setPath("vfx/overlay/flares/flares_bg.p")
            .setDescription("")
            .setFolder("vfx/overlay/flares")
            .setMode(EffectMode.DEFAULT)
            .setLocked(false)
            .setRepeating(false)
            .build();

    public static final Effect flamesBg = Effect.builder()
            .setName("flames_bg")
            .setIconRes(R.drawable.ic_overlay_flames)
            .setPath("vfx/overlay/flames/flames_bg.p")
            .setDescription("")
            .setFolder("vfx/overlay/flames")
            .setMode(EffectMode.DEFAULT)
            .setLocked(false)
            .setRepeating(false)
            .build();

    public static final Effect glitterBg = Effect.builder()
            .setName("glitter_bg")
            .setIconRes(R.drawable.ic_overlay_glitter)
            .setPath("vfx/overlay/glitter/glitter_bg.p")
            .setDescription("")
            .setFolder("vfx/overlay/glitter")
            .setMode(EffectMode.DEFAULT)
            .setLocked(false)
            .setRepeating(false)
            .build();

    public static final Effect heartsBg = Effect.builder()
            .setName("hearts_bg")
            .setIconRes(R.drawable.ic_overlay_hearts)
            .setPath("vfx/overlay/hearts/hearts_bg.p")
            .setDescription("")
            .setFolder("vfx/overlay/hearts")
            .setMode(EffectMode.DEFAULT)
            .setLocked(false)
            .setRepeating(false)
            .build();

    public static final Effect loveHeartsBg = Effect.builder()
            .setName("lovehearts_bg")
            .setIconRes(R.drawable.ic_overlay_lovehearts)
            .setPath("vfx/overlay/lovehearts/lovehearts_bg.p")
            .setDescription("")
            .setFolder("vfx/overlay/lovehearts")
            .setMode(EffectMode.DEFAULT)
            .setLocked(false)
            .setRepeating(false)
            .build();

    /**
     * The name says petals, but the assets live under fallingpetals. The path and folder must
     * match the asset directory, not the name.
     */
    public static final Effect petalsBg = Effect.builder()
            .setName("petals_bg")
            .setIconRes(R.drawable.ic_overlay_petals)
            .setPath("vfx/overlay/fallingpetals/fallingpetals_bg.p")
            .setDescription("")
            .setFolder("vfx/overlay/fallingpetals")
            .setMode(EffectMode.DEFAULT)
            .setLocked(false)
            .setRepeating(false)
            .build();

    public static final Effect rainBg = Effect.builder()
            .setName("rain_bg")
            .setIconRes(R.drawable.ic_overlay_rain)
            .setPath("vfx/overlay/rain/rain_bg.p")
            .setDescription("")
            .setFolder("vfx/overlay/rain")
            .setMode(EffectMode.DEFAULT)
            .setLocked(false)
            .setRepeating(false)
            .build();

    /**
     * As with petals, the name (snow_bg) and the asset directory (snowing) differ. Lookups go by
     * the name.
     */
    public static final Effect snowBg = Effect.builder()
            .setName("snow_bg")
            .setIconRes(R.drawable.ic_overlay_snow)
            .setPath("vfx/overlay/snowing/snowing_bg.p")
            .setDescription("")
            .setFolder("vfx/overlay/snowing")
            .setMode(EffectMode.DEFAULT)
            .setLocked(false)
            .setRepeating(false)
            .build();

    public static final Effect soapBalloonsBg = Effect.builder()
            .setName("soapballoons_bg")
            .setIconRes(R.drawable.ic_overlay_soapballoons)
            .setPath("vfx/overlay/soapballoons/soapballoons_bg.p")
            .setDescription("")
            .setFolder("vfx/overlay/soapballoons")
            .setMode(EffectMode.DEFAULT)
            .setLocked(false)
            .setRepeating(false)
            .build();

    public static final Effect starsBg = Effect.builder()
            .setName("stars_bg")
            .setIconRes(R.drawable.ic_overlay_stars)
            .setPath("vfx/overlay/stars/stars_bg.p")
            .setDescription("")
            .setFolder("vfx/overlay/stars")
            .setMode(EffectMode.DEFAULT)
            .setLocked(false)
            .setRepeating(false)
            .build();

    public static final Effect dustBg = Effect.builder()
            .setName("dust_bg")
            .setIconRes(R.drawable.ic_overlay_dust)
            .setPath("vfx/overlay/dust/dust_bg.p")
            .setDescription("")
            .setFolder("vfx/overlay/dust")
            .setMode(EffectMode.DEFAULT)
            .setLocked(false)
            .setRepeating(false)
            .build();

    public static final Effect confettiBg = Effect.builder()
            .setName("confetti_bg")
            .setIconRes(R.drawable.ic_overlay_confetti)
            .setPath("vfx/overlay/confetti/confetti_bg.p")
            .setDescription("")
            .setFolder("vfx/overlay/confetti")
            .setMode(EffectMode.DEFAULT)
            .setLocked(false)
            .setRepeating(false)
            .build();

    public static final Effect autumnBg = Effect.builder()
            .setName("autumn_bg")
            .setIconRes(R.drawable.ic_overlay_autumn)
            .setPath("vfx/overlay/autumn/autumn_bg.p")
            .setDescription("")
            .setFolder("vfx/overlay/autumn")
            .setMode(EffectMode.DEFAULT)
            .setLocked(false)
            .setRepeating(false)
            .build();

    public static final Effect christmasBg = Effect.builder()
            .setName("christmas_bg")
            .setIconRes(R.drawable.ic_overlay_christmas)
            .setPath("vfx/overlay/christmas/christmas_bg.p")
            .setDescription("")
            .setFolder("vfx/overlay/christmas")
            .setMode(EffectMode.DEFAULT)
            .setLocked(false)
            .setRepeating(false)
            .build();

    /**
     * Touch presets follow the same pattern with a _touch name and a folder under vfx/touch. Most
     * of them keep DEFAULT mode.
     */
    public static final Effect autumnTouch = Effect.builder()
            .setName("autumn_touch")
            .setIconRes(R.drawable.ic_touch_autumn)
            .setPath("vfx/touch/autumntouch/autumntouch_touch.p")
            .setDescription("")
            .setFolder("vfx/touch/autumntouch")
            .setMode(EffectMode.DEFAULT)
            .setLocked(false)
            .setRepeating(false)
            .build();

    /**
     * This is one of three presets that build their own EffectMode with an explicit lifetime and
     * minimum distance instead of DEFAULT. Here the values are 0.3 and 150.
     */
    public static final Effect christmasTouch = Effect.builder()
            .setName("christmas_touch")
            .setIconRes(R.drawable.ic_touch_christmas)
            .setPath("vfx/touch/christmastouch/christmastouch_touch.p")
            .setDescription("")
            .setFolder("vfx/touch/christmastouch")
            .setMode(
                    EffectMode.builder()
                            .setLifetime(0.3f)
                            .setMinDistance(150f)
                            .build())
            .setLocked(false)
            .setRepeating(false)
            .build();

    /**
     * Unlike its siblings, the particle file here is not named after its folder. The path must
     * name the actual file.
     */
    public static final Effect confettiTouch = Effect.builder()
            .setName("confetti_touch")
            .setIconRes(R.drawable.ic_touch_confetti)
            .setPath("vfx/touch/confettitouch/particle_touch.p")
            .setDescription("")
            .setFolder("vfx/touch/confettitouch")
            .setMode(EffectMode.DEFAULT)
            .setLocked(false)
            .setRepeating(false)
            .build();

    public static final Effect explosionTouch = Effect.builder()
            .setName("explosion_touch")
            .setIconRes(R.drawable.ic_touch_explosion)
            .setPath("vfx/touch/explosionstouch/explosionstouch_touch.p")
            .setDescription("")
            .setFolder("vfx/touch/explosionstouch")
            .setMode(EffectMode.DEFAULT)
            .setLocked(false)
            .setRepeating(false)
            .build();

    /**
     * This is the only preset whose repeating flag is true. It also uses a custom mode with a
     * minimum distance of 200 and a lifetime of 1.
     */
    public static final Effect fireworksTouch = Effect.builder()
            .setName("fireworks_touch")
            .setIconRes(R.drawable.ic_touch_fireworks)
            .setPath("vfx/touch/fireworkstouch/fireworkstouch_touch.p")
            .setDescription("")
            .setFolder("vfx/touch/fireworkstouch")
            .setMode(
                    EffectMode.builder()
                            .setMinDistance(200f)
                            .setLifetime(1f)
                            .build())
            .setLocked(false)
            .setRepeating(true)
            .build();

    /**
     * The lifetime is Float.MAX_VALUE, the largest finite float, combined with the largest minimum
     * distance of the three custom modes (250).
     */
    public static final Effect glassCracksTouch = Effect.builder()
            .setName("glass_cracks_touch")
            .setIconRes(R.drawable.ic_touch_glasscraks)
            .setPath("vfx/touch/crackglasstouch/crackglasstouch_touch.p")
            .setDescription("")
            .setFolder("vfx/touch/crackglasstouch")
            .setMode(
                    EffectMode.builder()
                            .setMinDistance(250f)
                            .setLifetime(Float.MAX_VALUE)
                            .build())
            .setLocked(false)
            .setRepeating(false)
            .build();

    public static final Effect heartsTouch = Effect.builder()
            .setName("hearts_touch")
            .setIconRes(R.drawable.ic_touch_hearts)
            .setPath("vfx/touch/heartstouch/heartstouch_touch.p")
            .setDescription("")
            .setFolder("vfx/touch/heartstouch")
            .setMode(EffectMode.DEFAULT)
            .setLocked(false)
            .setRepeating(false)
            .build();

    public static final Effect moneyTouch = Effect.builder()
            .setName("money_touch")
            .setIconRes(R.drawable.ic_touch_money)
            .setPath("vfx/touch/moneytouch/moneytouch_touch.p")
            .setDescription("")
            .setFolder("vfx/touch/moneytouch")
            .setMode(EffectMode.DEFAULT)
            .setLocked(false)
            .setRepeating(false)
            .build();

    public static final Effect petalsTouch = Effect.builder()
            .setName("petals_touch")
            .setIconRes(R.drawable.ic_touch_petals)
            .setPath("vfx/touch/petalstouch/petalstouch_touch.p")
            .setDescription("")
            .setFolder("vfx/touch/petalstouch")
            .setMode(EffectMode.DEFAULT)
            .setLocked(false)
            .setRepeating(false)
            .build();

    public static final Effect smokeTouch = Effect.builder()
            .setName("smoke_touch")
            .setIconRes(R.drawable.ic_touch_smoke)
            .setPath("vfx/touch/smoketouch/smoketouch_touch.p")
            .setDescription("")
            .setFolder("vfx/touch/smoketouch")
            .setMode(EffectMode.DEFAULT)
            .setLocked(false)
            .setRepeating(false)
            .build();

    public static final Effect starsTouch = Effect.builder()
            .setName("stars_touch")
            .setIconRes(R.drawable.ic_touch_stars)
            .setPath("vfx/touch/starstouch/starstouch_touch.p")
            .setDescription("")
            .setFolder("vfx/touch/starstouch")
            .setMode(EffectMode.DEFAULT)
            .setLocked(false)
            .setRepeating(false)
            .build();

    /**
     * This is the only preset with shaderBased set to true. Like NONE it has an empty path and
     * folder, so it carries no particle file. It still differs from NONE by name and by identity,
     * so isNone() is false for it.
     */
    public static final Effect waterShaderTouch = Effect.builder()
            .setName("water_shader_touch")
            .setIconRes(R.drawable.ic_touch_waterripple)
            .setPath("")
            .setDescription("")
            .setFolder("")
            .setMode(EffectMode.DEFAULT)
            .setLocked(false)
            .setRepeating(false)
            .setShaderBased(true)
            .build();

    /**
     * Array order, not declaration order, decides the indices that overlayIndexOf returns. For
     * example, rain_bg sits at index 12. Inserting or reordering entries shifts the index of every
     * later name. The arrays come after the presets they list because static fields initialize in
     * textual order. NONE at index 0 is also the slot both index lookups return for an unknown
     * name.
     */
    public static final Effect[] overlayEffects = {
            Effect.NONE,
            bokehBg,
            cloudsBg,
            cometsBg,
            fallingStarsBg,
            flaresBg,
            flamesBg,
            loveHeartsBg,
            soapBalloonsBg,
            snowBg,
            dustBg,
            heartsBg,
            rainBg,
            starsBg,
            glitterBg,
            petalsBg,
            confettiBg,
            autumnBg,
            christmasBg
    };

    /**
     * Same rules as overlayEffects. NONE is at index 0, and fireworks_touch is at index 2. Across
     * both arrays, the only shared entry is NONE. Every other name appears in just one list.
     */
    public static final Effect[] touchEffects = {
            Effect.NONE,
            waterShaderTouch,
            fireworksTouch,
            glassCracksTouch,
            heartsTouch,
            explosionTouch,
            starsTouch,
            moneyTouch,
            smokeTouch,
            petalsTouch,
            confettiTouch,
            autumnTouch,
            christmasTouch
    };

    /**
     * Searches touchEffects first, then overlayEffects. A name found in both would resolve to the
     * touch entry. Today the only shared entry is NONE, which is the same object either way.
     * Because equals is called on each preset's non-null name, a null argument matches nothing and
     * safely reaches the fallback.
     */
    public static Effect fromName(String name) {
        for (Effect effect : touchEffects) {
            if (effect.name.equals(name)) return effect;
        }
        for (Effect effect : overlayEffects) {
            if (effect.name.equals(name)) return effect;
        }
        // Unknown names give NONE rather than null, so callers can test the result with isNone().
        // For example, fromName("unknown") returns NONE.
        return Effect.NONE;
    }

    /**
     * Returns the position of the first overlay whose name equals the argument. For example,
     * "bokeh_bg" gives 1. A touch name such as "hearts_touch" is not in this array, so it gives 0.
     */
    public static int overlayIndexOf(String name) {
        for (int i = 0; i < overlayEffects.length; i++) {
            if (overlayEffects[i].name.equals(name)) return i;
        }
        // A miss returns 0, not -1, which is the NONE slot. A caller cannot tell an unknown name
        // from an explicit NONE selection by the index alone.
        return 0;
    }

    /**
     * Works like overlayIndexOf over touchEffects. For example, "glass_cracks_touch" gives 3, and
     * any overlay name or unknown name gives 0, the NONE slot.
     */
    public static int touchIndexOf(String name) {
        for (int i = 0; i < touchEffects.length; i++) {
            if (touchEffects[i].name.equals(name)) return i;
        }
        return 0;
    }
}

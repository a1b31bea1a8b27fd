/*
 * Persists per-effect unlock flags in a multiprocess preferences file named by PREF_NAME, with one
 * boolean key per name. setVfxUnlocked writes false under the prefixed key, so that name then
 * reads as not locked.
 */
package vfx.preview;

import android.content.Context;

import com.privolor.keyboard.theme.supercolor.callscreen.MultiprocessPreferences;

import app.effects.EffectPresets;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class VfxLockStore {
  private static final String PREF_NAME = "vfx_unlockable";
  private static final String PREF_VFX_LOCKED_PREFIX = "vfx_locked_";
  /**
   * Background and touch presets, listed by their effect names, that start out locked.
   */
  private static final Set<String> vfxLockedByDefault = new HashSet<>(
      Arrays.asList(
          EffectPresets.snowBg.name,
          EffectPresets.rainBg.name,
          EffectPresets.starsBg.name,
          EffectPresets.petalsBg.name,
          EffectPresets.autumnBg.name,
          EffectPresets.fireworksTouch.name,
          EffectPresets.heartsTouch.name,
          EffectPresets.explosionTouch.name,
          EffectPresets.moneyTouch.name,
          EffectPresets.petalsTouch.name,
          EffectPresets.autumnTouch.name
      )
  );

  public static void setVfxUnlocked(Context context, String name) {
    MultiprocessPreferences.Editor editor = MultiprocessPreferences.getSharedPreferences(context, PREF_NAME)
        .edit();
    // The key is PREF_VFX_LOCKED_PREFIX followed by the given name. The fragment passes a
    // wallpaper package name here, not an effect name.
    editor.putBoolean(PREF_VFX_LOCKED_PREFIX + name, false);
    editor.apply();
  }
}

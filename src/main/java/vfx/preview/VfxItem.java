/*
 * Mutable row state shared with VfxAdapter. EMPTY, whose vfx is null, is the filler row.
 */
package vfx.preview;

import app.effects.Effect;

public class VfxItem {
  static final VfxItem EMPTY = new VfxItem();

  boolean locked;
  public Effect vfx;
  boolean selected;
  boolean hidden;
}

/*
 * Contract for an embedded renderer fragment: it loads background and touch effects, exposes
 * itself as a Fragment and streams the touches it receives.
 */
package vfx.preview;

import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

import app.effects.Effect;

import io.reactivex.Observable;

public interface LibgdxPreviewHost {
  void loadBackgroundParticles(Effect effect);

  void loadTouchParticle(Effect effect);

  Fragment fragment();

  Observable<MotionEvent> getTouchEventStream();
}

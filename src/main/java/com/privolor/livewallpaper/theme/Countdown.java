/*
 * Immutable value holding the seconds left on an offer countdown; it counts as active only while
 * that value is positive.
 */
package com.privolor.livewallpaper.theme;

import com.google.auto.value.AutoValue;

@AutoValue
abstract class Countdown {

	public abstract long getSecondsLeft();

	public static Countdown of(long secondsLeft) {
		return new AutoValue_Countdown(secondsLeft);
	}

	public boolean isActive() {
		return getSecondsLeft() > 0;
	}
}

/*
 * Immutable pair of flags sent after startup; of() stores its first argument as isStartupComplete
 * and its second as isPremium.
 */
package com.privolor.livewallpaper.theme;

import com.google.auto.value.AutoValue;

@AutoValue
abstract class OfferState {

	public abstract boolean isStartupComplete();
	public abstract boolean isPremium();

	public static OfferState of(boolean isEligible, boolean isSubscribed) {
		return new AutoValue_OfferState(isEligible, isSubscribed);
	}
}

/*
 * Carries no data, so listeners have to read the new reward info themselves.
 */
package com.igaworks.adpopcorn.pluslock.net;

/** Told when the user's reward information changed. */
public interface IPlusLockRewardInfoCallback {
	void OnChanged();
}

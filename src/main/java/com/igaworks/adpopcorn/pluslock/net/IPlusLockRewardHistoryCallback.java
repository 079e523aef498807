/*
 * Carries the parsed history, or null, so implementations must check for null first.
 */
package com.igaworks.adpopcorn.pluslock.net;

import com.igaworks.adpopcorn.pluslock.model.RewardHistoryModel;

/** The user's reward history, or null when the server could not be asked. */
public interface IPlusLockRewardHistoryCallback {
	void onResult(RewardHistoryModel history);
}

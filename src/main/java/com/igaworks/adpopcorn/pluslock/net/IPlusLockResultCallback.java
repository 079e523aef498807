/*
 * Carries a single ResultModel; nothing here says which thread calls it.
 */
package com.igaworks.adpopcorn.pluslock.net;

import com.igaworks.adpopcorn.pluslock.model.ResultModel;

/** The result of an activation or deactivation. */
public interface IPlusLockResultCallback {
	void onResult(ResultModel result);
}

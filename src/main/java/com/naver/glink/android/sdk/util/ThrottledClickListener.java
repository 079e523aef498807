package com.naver.glink.android.sdk.util;

import android.os.SystemClock;
import android.util.Log;
import android.view.View;

/**
 * Passes a click to onThrottledClick only when at least 1000 ms have passed since the last
 * accepted click on this listener, and logs any exception it throws instead of letting it
 * propagate.
 */
public abstract class ThrottledClickListener implements View.OnClickListener {
    private static final String TAG = ThrottledClickListener.class.getSimpleName();
    private long lastClickTime;

    @Override
    public void onClick(View v) {
        // elapsedRealtime is monotonic, and lastClickTime starts at 0, so the first click passes
        // once the device has been up for a second.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
            return;

        lastClickTime = SystemClock.elapsedRealtime();
        try {
            onThrottledClick(v);
        } catch (Exception e) {
            Log.d(TAG, "", e);
        }
    }

    public abstract void onThrottledClick(View v);
}

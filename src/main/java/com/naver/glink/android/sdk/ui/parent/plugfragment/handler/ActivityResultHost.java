/*
 * Forwards the host activity's result callbacks to the event bus: onActivityResult and
 * onRequestPermissionsResult each post a RequestActivity event built from their arguments.
 * Subscribers therefore get results without holding the activity, and the lifecycle and memory
 * callbacks do nothing.
 */
package com.naver.glink.android.sdk.ui.parent.plugfragment.handler;

import android.app.Activity;
import android.content.Intent;

import com.naver.glink.android.sdk.ActivityUtils;
import com.naver.glink.android.sdk.ui.parent.plugfragment.activityresult.RequestActivity;
import com.naver.glink.android.sdk.util.EventBusHelper;

import java.lang.ref.WeakReference;

/**
 * activity result 와 권한 요청 결과를 이벤트로 전달한다.
 */
public class ActivityResultHost implements PlugFragmentHandler {

    /**
     * Held weakly so this handler does not keep the parent activity alive; closeActivity acts only
     * while the reference is still set.
     */
    private WeakReference<Activity> activityRef;

    public ActivityResultHost(Activity parentActivity) {
        this.activityRef = new WeakReference<Activity>(parentActivity);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onTrimMemory(int level) {
    }

    @Override
    public void closeActivity() {
        if (activityRef != null && activityRef.get() != null) {
            ActivityUtils.close(activityRef.get(), false);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The fourth event field is always null here; the other three are passed through
        // unchanged.
        EventBusHelper.post(new RequestActivity.ActivityResultEvent(
            requestCode, resultCode, data, null));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        EventBusHelper.post(new RequestActivity.PermissionResultEvent(requestCode, permissions, grantResults));
    }

}

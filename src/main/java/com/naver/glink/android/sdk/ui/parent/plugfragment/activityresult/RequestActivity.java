/*
 * Wraps the arguments of the activity-result and permission-result callbacks in immutable event
 * objects so subscribers can read them. The fields are final, but the Intent, Bundle and arrays
 * are the very objects passed in.
 */
package com.naver.glink.android.sdk.ui.parent.plugfragment.activityresult;

import android.content.Intent;
import android.os.Bundle;

/**
 * The results the plug fragment's activity receives, posted on the event bus.
 */
public class RequestActivity {

  public static class ActivityResultEvent {
    public final int requestCode;
    public final int resultCode;
    public final Intent data;
    /**
     * Passed separately; the constructor does not take it from data.
     */
    public final Bundle extras;

    public ActivityResultEvent(int requestCode, int resultCode, Intent data, Bundle extras) {
      this.requestCode = requestCode;
      this.resultCode = resultCode;
      this.data = data;
      this.extras = extras;
    }
  }

  public static class PermissionResultEvent {
    public final int requestCode;
    public final String[] permissions;
    /**
     * Parallel to permissions: index i holds the result for permissions[i].
     */
    public final int[] grantResults;

    public PermissionResultEvent(int requestCode, String[] permissions, int[] grantResults) {
      this.requestCode = requestCode;
      this.permissions = permissions;
      this.grantResults = grantResults;
    }
  }
}

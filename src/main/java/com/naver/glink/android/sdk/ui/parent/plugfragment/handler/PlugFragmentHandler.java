/*
 * The calls the plug fragment forwards to its handler: lifecycle steps, memory trimming, a request
 * to close the activity, and the two result callbacks with the arguments Android gives the
 * fragment.
 */
package com.naver.glink.android.sdk.ui.parent.plugfragment.handler;

import android.content.Intent;

/**
 * What the plug fragment hands on to its handler from its own lifecycle.
 */
public interface PlugFragmentHandler {
  void onStart();

  void onStop();

  void onDestroy();

  void onTrimMemory(int level);

  void closeActivity();

  void onActivityResult(int requestCode, int resultCode, Intent data);

  void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}

/*
 * The contract between the media viewer dialog and each page. The dialog takes the page view and
 * binds it with the media, the origin and whether it is the page on screen. It calls release on
 * every page when it stops.
 */
package com.naver.glink.android.sdk.ui.viewer.holder;

import android.content.Context;
import android.view.View;

import com.naver.glink.android.sdk.api.response.ArticleMedia;
import com.naver.glink.android.sdk.ui.viewer.MediaViewerDialog;

/**
 * One page of the media viewer: bound with selected true when it is shown, false when it is left.
 */
public interface ViewerHolder {
  View getView();

  void bind(Context context, MediaViewerDialog.From from, ArticleMedia media, boolean selected);

  void release();

  boolean isPlaying();
}

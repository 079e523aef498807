/*
 * One media item of an article, built by the image or video factory, that may also carry an error.
 * isVideo decides by vid alone, so the factory used fixes the kind. getViewerImageUri trims
 * imageUrl before parsing it.
 */
package com.naver.glink.android.sdk.api.response;

import android.net.Uri;
import android.text.TextUtils;

import com.naver.glink.android.sdk.model.BaseModel;
import com.naver.glink.android.sdk.util.UriUtils;

/**
 * An image or a video of an article. A video has its vid; an image its address.
 */
public class ArticleMedia extends BaseModel {
  public String imageUrl;
  public String vid;
  public String logoImage;
  /**
   * hasError looks only at the message, so a code without a message counts as no error.
   */
  public String errorCode;
  public String errorMessage;

  public static ArticleMedia image(String imageUrl) {
    ArticleMedia media = new ArticleMedia();
    media.imageUrl = imageUrl;
    return media;
  }

  public static ArticleMedia video(String vid, String logoImage) {
    ArticleMedia media = new ArticleMedia();
    media.vid = vid;
    media.logoImage = logoImage;
    return media;
  }

  public boolean isVideo() {
    // A video made with a null vid counts as an image.
    return vid != null;
  }

  public boolean hasError() {
    return !TextUtils.isEmpty(errorMessage);
  }

  /** The error message, with its code after it when withCode and there is one. */
  public String getErrorMessage(boolean withCode) {
    // Example: message "Not found" with code "404" and withCode set gives "Not found (404)".
    // Without a code, the message is returned as is.
    return withCode && !TextUtils.isEmpty(errorCode) ? errorMessage + " (" + errorCode + ")" : errorMessage;
  }

  public Uri getViewerImageUri() {
    return UriUtils.parse(imageUrl);
  }
}

/*
 * Reads the default locale at each call, so the code follows a changed system language.
 */
package com.naver.glink.android.sdk.api.request;

import java.util.Locale;

public class RequestHelper {
  /** The system's language code, e.g. "ko" or "en". */
  public static String getSystemLangCode() {
    return Locale.getDefault().getLanguage();
  }
}

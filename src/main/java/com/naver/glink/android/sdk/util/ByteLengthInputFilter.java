/*
 * Limits edited text to maxByteLength bytes as measured in the KSC5601 encoding, where Korean
 * characters take two bytes each. filter builds the text as it would read after the edit and
 * estimates how many source characters may still be added. calculateFittingLength finds how many
 * leading source characters fit in the bytes left. From these two counts filter accepts, truncates
 * or rejects the input.
 */
package com.naver.glink.android.sdk.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class ByteLengthInputFilter implements InputFilter {

  private static final String TAG = "ByteLengthInputFilter";

  /**
   * Null or empty text counts as 0 bytes, as does any text when the KSC5601 charset is unavailable
   * (that case is logged).
   */
  public static int getByteLength(String text) {
    int bytesLength = 0;
    if (!TextUtils.isEmpty(text)) {
      try {
        bytesLength = text.getBytes("KSC5601").length;
      } catch (UnsupportedEncodingException e) {
        Log.e("ByteLengthInputFilter", "exception: " + e);
      }
    }
    return bytesLength;
  }

  private int maxByteLength;

  public ByteLengthInputFilter(int maxByte) {
    this.maxByteLength = maxByte;
  }

  @Override
  public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
    try {
      String newTxt = new String();

      newTxt += dest.subSequence(0, dstart);
      newTxt += source.subSequence(start, end);
      newTxt += dest.subSequence(dend, dest.length());

      int dec = (dend - dstart);
      // Example, max 4, dest "ab", typing "가나" at the end: newTxt has 6 bytes and 4 characters, so
      // measureAdjustedLength gives 4 - 2 = 2 and keep is 2 - 2 = 0.
      int keep = (measureAdjustedLength(newTxt) - (dest.length() - dec));

      if (keep < 0) {
        keep = 0;
      }

      // Only the dest text outside dstart..dend stays, and only source start..end is added.
      String kept = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length());
      // Continuing the example: 2 bytes remain after "ab", so only "가" fits and
      // remainCharacterCount is 1.
      int remainCharacterCount = calculateFittingLength(kept, source.subSequence(start, end).toString(), 0);

      // Per the InputFilter contract, returning null accepts the source as typed and "" rejects
      // it; in the example the final branch returns "가".
      if (keep <= 0 && remainCharacterCount <= 0) {
        return "";
      } else if (keep >= end - start) {
        return null; // 키보드 입력값 그대로 적용
      } else if (dest.length() == 0 && remainCharacterCount <= 0) {// source로부터 복사된 내용 start부터 end 만큼 잘라냄
        return source.subSequence(start, start + keep);
      } else if (remainCharacterCount <= 0) {
        // Not even one character of the source fits in the bytes left.
        return "";
      } else {
        return source.subSequence(start, start + remainCharacterCount);
      }
    } catch (StringIndexOutOfBoundsException e) {
      // When the kept text alone already exceeds the limit, calculateFittingLength shrinks below
      // zero and subSequence throws; this catch turns that into rejecting the input.
      Log.d(TAG, "", e);
    }

    return "";
  }

  /**
   * Drops characters from the end of appendText one at a time until its bytes fit in maxByteLength
   * minus the bytes of content, then returns how many leading characters fit.
   */
  protected int calculateFittingLength(String content, String appendText, int start) {
    int inputedLength = appendText.length();
    int maxLength = maxByteLength;

    int contentBytesLength = getByteLength(content);
    int sourceBytesLength = getByteLength(appendText.subSequence(start, start + inputedLength).toString());
    int remainLength = maxLength - contentBytesLength;

    while (sourceBytesLength > remainLength) {
      sourceBytesLength = getByteLength(appendText.subSequence(start, start + --inputedLength).toString());
    }
    return inputedLength;
  }

  protected int measureAdjustedLength(String txt) {

    if (getByteLength(txt) == 0) {
      return 0;
    } else {
      // Subtracts the surplus bytes (bytes beyond one per character) from the limit, giving
      // roughly how many characters are still allowed.
      return maxByteLength - (getByteLength(txt) - txt.length());
    }
  }
}

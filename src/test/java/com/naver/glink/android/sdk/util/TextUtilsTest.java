/*
 * Checks the text helpers: count formatting with a cap, blank and HTML checks, the colored span
 * builder, and a byte-length input filter that counts Korean syllables as two bytes. The filter is
 * tested both directly and inside an editable, where its result decides what part of an insert is
 * kept.
 */
package com.naver.glink.android.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextUtilsTest {

  @Test
  public void formatCountIsCappedAt9999Plus() {
    Context context = RuntimeEnvironment.getApplication();
    // Counts get grouping separators, and anything above 9999 shows as 9,999+.
    assertEquals("1,234", TextHelper.formatCount(context, 1234));
    assertEquals("9,999", TextHelper.formatCount(context, 9999));
    assertEquals("9,999+", TextHelper.formatCount(context, 12000));
  }

  @Test
  public void blankAndHtml() {
    assertTrue(TextHelper.isBlank(null));
    assertTrue(TextHelper.isBlank(" \t\n"));
    assertFalse(TextHelper.isBlank(" a "));
    // Tags are dropped and the entity is decoded.
    assertEquals("bold & plain", TextHelper.stripHtml("<b>bold</b> &amp; plain"));
  }

  @Test
  public void coloredRangesFollowTheText() {
    // Neither null nor an empty colored string adds text or a span, so the single span covers cd
    // at indexes 2 to 4.
    SpannableStringBuilder built = new SpannableBuilder().append("ab").appendColored("cd", 0xffff0000)
        .append(null).appendColored("", 1).append("e").build();
    assertEquals("abcde", built.toString());
    ForegroundColorSpan[] spans = built.getSpans(0, built.length(), ForegroundColorSpan.class);
    assertEquals(1, spans.length);
    assertEquals(2, built.getSpanStart(spans[0]));
    assertEquals(4, built.getSpanEnd(spans[0]));
    assertEquals(0xffff0000, spans[0].getForegroundColor());
  }

  @Test
  public void byteLengthFilterCountsKoreanAsTwoBytes() {
    // Two Korean syllables at two bytes each plus one ASCII byte give 5.
    assertEquals(5, ByteLengthInputFilter.getByteLength("가나a"));
    ByteLengthInputFilter filter = new ByteLengthInputFilter(10);

    // Six syllables would be 12 bytes, so the first five, 10 bytes, are kept.
    CharSequence cut = filter.filter("가나다라마바", 0, 6, new SpannableString(""), 0, 0);
    assertEquals("가나다라마", cut.toString());
    // Null means the input is accepted as is, since 4 bytes already in the field plus 2 fit within
    // 10.
    assertNull(filter.filter("ab", 0, 2, new SpannableString("가나"), 2, 2));
    // A field already at 10 bytes gets an empty result, which rejects the input.
    assertEquals("", filter.filter("a", 0, 1, new SpannableString("가나다라마"), 5, 5).toString());
  }

  @Test
  public void byteLengthFilterCountsOnlyTheKeptTextAndTheGivenSourceRange() {
    SpannableStringBuilder field = new SpannableStringBuilder("abcdefghij");
    field.setFilters(new InputFilter[] {new ByteLengthInputFilter(10)});
    // Replacing ab frees its 2 bytes, leaving 8 in use, so only 2 of the 4 new letters fit.
    field.replace(0, 2, "XYZW");
    assertEquals("XYcdefghij", field.toString());

    field = new SpannableStringBuilder("hello");
    field.setFilters(new InputFilter[] {new ByteLengthInputFilter(10)});
    // Only source indexes 2 to 5, abc, are counted and inserted.
    field.replace(5, 5, "xxabcxx", 2, 5);
    assertEquals("helloabc", field.toString());

    // A full field takes none of a pasted emoji text, whose pairs count as one byte each.
    field = new SpannableStringBuilder("abcdefghij");
    field.setFilters(new InputFilter[] {new ByteLengthInputFilter(10)});
    field.replace(0, 0, "\uD83D\uDE00\uD83D\uDE00\uD83D\uDE00");
    assertEquals("abcdefghij", field.toString());
  }
}

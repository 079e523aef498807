/*
 * Converts between raw bytes and standard Base64 text, with encoders that produce char arrays or
 * ASCII byte arrays and decoders that accept char arrays, byte arrays or Strings. Every method
 * reads ALPHABET and DECODE_TABLE, which the static initializer builds once when the class loads.
 * Encoders write four characters per three input bytes and pad the last group with '='. In
 * printable mode they also insert CRLF after each 76 characters. The plain decoders skip any
 * character outside the alphabet and return null when the data-character count is not a multiple
 * of four. The trimmed decoders assume a fixed layout of optional CRLF breaks and read each group
 * directly.
 */
package iap;

import java.util.Arrays;

public final class Base64
{
  /**
   * The 64 output characters in value order, so the character at index n encodes the 6-bit value
   * n.
   */
  private static final char[] ALPHABET;
  
  /**
   * Reverse lookup indexed by character code 0 to 255: the 6-bit value for alphabet characters and
   * -1 for everything else.
   */
  private static final int[] DECODE_TABLE;
  
  static
  {
    ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
    int[] table = new int[256];
    DECODE_TABLE = table;
    // Filling with -1 first marks every code the loop does not assign as a separator, which the
    // decoders skip or count.
    Arrays.fill(table, -1);
    for (int i = 0;; i++)
    {
      char[] alphabet = ALPHABET;
      if (i >= alphabet.length) {
        break;
      }
      DECODE_TABLE[alphabet[i]] = i;
    }
    // Code 61 is '='; mapping it to 0 instead of -1 makes padding count as a data character in the
    // multiple-of-four check, and it adds zero bits when decoded.
    DECODE_TABLE[61] = 0;
  }
  
  /**
   * The table's value for c; -1 for a character code above 255, which is outside the alphabet too.
   */
  private static int decodeValue(char c)
  {
    return c < DECODE_TABLE.length ? DECODE_TABLE[c] : -1;
  }
  
  /**
   * Null and empty input both yield an empty array.
   */
  private static char[] encodeChars(byte[] data, boolean isPrintable)
  {
    int len;
    if (data != null) {
      len = data.length;
    } else {
      len = 0;
    }
    if (len == 0) {
      return new char[0];
    }
    // Length covered by whole 3-byte groups; len 5 gives 3, leaving 2 bytes for the padded tail.
    int evenLen = len / 3 * 3;
    // Four characters per started group: len 5 gives ((5-1)/3+1)*4 = 8.
    int charCount = (len - 1) / 3 + 1 << 2;
    // Printable output adds two characters for each 76-character line that has another line after
    // it; charCount 76 adds none, while charCount 80 adds (79/76)*2 = 2, for 82 in total.
    int destLen = charCount + (isPrintable ? (charCount - 1) / 76 << 1 : 0);
    char[] out = new char[destLen];
    int groupCount = 0;
    int d = 0;
    int s = 0;
    while (s < evenLen)
    {
      // Packs three unsigned bytes into 24 bits with the first byte highest; the & 0xFF keeps
      // negative bytes from sign-extending into the upper bits.
      int bits = (data[s++] & 0xFF) << 16 | (data[s++] & 0xFF) << 8 | data[s++] & 0xFF;
      out[d++] = ALPHABET[(bits >>> 18 & 0x3F)];
      out[d++] = ALPHABET[(bits >>> 12 & 0x3F)];
      out[d++] = ALPHABET[(bits >>> 6 & 0x3F)];
      out[d++] = ALPHABET[(bits & 0x3F)];
      if (isPrintable)
      {
        // Nineteen groups of four characters make one 76-character line.
        groupCount++;
        // a line break after every 76 characters, except at the very end
        if (groupCount == 19 && d < destLen - 2)
        {
          out[d++] = '\r';
          out[d++] = '\n';
          groupCount = 0;
        }
      }
    }
    int left = len - evenLen;
    if (left > 0)
    {
      // Places one leftover byte in bits 17..10, or two in bits 17..2, so the same shifts as a
      // full group pull out the 6-bit values; the single byte 0x4D gives values 19 and 16, written
      // as "TQ==".
      int bits = (left == 2 ? (data[len - 1] & 0xFF) << 2 : 0) | (data[evenLen] & 0xFF) << 10;
      // The tail always fills the last four slots, after any line break the loop added before it,
      // which destLen already counts.
      out[(destLen - 4)] = ALPHABET[(bits >> 12)];
      out[(destLen - 3)] = ALPHABET[(bits >>> 6 & 0x3F)];
      // One leftover byte yields only two data characters, so both final slots become '='.
      out[(destLen - 2)] = left == 2 ? ALPHABET[(bits & 0x3F)] : '=';
      out[(destLen - 1)] = '=';
    }
    return out;
  }
  
  /**
   * Null or empty input gives an empty array; a non-separator count that is not a multiple of four
   * gives null.
   */
  private static byte[] decodeChars(char[] chars)
  {
    int sLen;
    if (chars != null) {
      sLen = chars.length;
    } else {
      sLen = 0;
    }
    if (sLen == 0) {
      return new byte[0];
    }
    // Counts characters outside the alphabet, such as CR, LF or spaces; '=' is not counted because
    // the table maps it to 0.
    int sepCount = 0;
    for (int i = 0; i < sLen; i++)
    {
      if (decodeValue(chars[i]) < 0) {
        sepCount++;
      }
    }
    if ((sLen - sepCount) % 4 != 0) {
      return null;
    }
    // Walks back from the end past characters whose value is not above 0, counting each '=' it
    // passes, and stops at the first character worth more than 0.
    int i = sLen;
    int pad = 0;
    while (i > 1)
    {
      i--;
      if (decodeValue(chars[i]) > 0) {
        break;
      }
      if (chars[i] == '=') {
        pad++;
      }
    }
    // Six bits per data character, less one byte per '='; "TQ==" gives 4*6/8 - 2 = 1 byte.
    int len = ((sLen - sepCount) * 6 >> 3) - pad;
    byte[] out = new byte[len];
    int d = 0;
    int s = 0;
    while (d < len)
    {
      int bits = 0;
      int j = 0;
      // Gathers the next four alphabet characters; on a separator j is stepped back, so the
      // separator is passed over without using a slot.
      while (j < 4)
      {
        int value = decodeValue(chars[s]);
        if (value >= 0) {
          // Character j of the group fills bits 18-6j through 23-6j.
          bits |= value << 18 - j * 6;
        } else {
          j--;
        }
        j++;
        s++;
      }
      // Bytes are taken from the top of the 24 bits, and writing stops once len is reached, so the
      // padded last group writes only one or two bytes.
      out[d++] = ((byte)(bits >> 16));
      if (d < len)
      {
        out[d++] = ((byte)(bits >> 8));
        if (d < len) {
          out[d++] = ((byte)bits);
        }
      }
    }
    return out;
  }
  
  /**
   * Needs a non-null array whose characters between the first and last alphabet characters form
   * unbroken groups of four, with CRLF only after every 76 characters.
   */
  private static byte[] decodeCharsTrimmed(char[] chars)
  {
    int sLen = chars.length;
    if (sLen == 0) {
      return new byte[0];
    }
    int end = sLen - 1;
    int start = 0;
    // Trims leading and trailing characters outside the alphabet; '=' maps to 0, so trailing
    // padding stays inside end and is counted just below.
    while (start < end && decodeValue(chars[start]) < 0) {
      start++;
    }
    while ((end > 0) && (decodeValue(chars[end]) < 0)) {
      end--;
    }
    int pad;
    if (chars[end] == '=')
    {
      if (chars[(end - 1)] == '=') {
        pad = 2;
      } else {
        pad = 1;
      }
    }
    else {
      pad = 0;
    }
    int charCount = end - start + 1;
    int sepCount;
    // A CR at index 76 is taken to mean CRLF after each 76 characters, two separators per full
    // 78-character stretch; 154 characters with one break give 154/78 = 1, sepCount 2, and 152*6/8
    // = 114 bytes.
    if (sLen > 76) {
      sepCount = (chars[76] == '\r' ? charCount / 78 : 0) << 1;
    } else {
      sepCount = 0;
    }
    int len = ((charCount - sepCount) * 6 >> 3) - pad;
    byte[] out = new byte[len];
    int evenLen = len / 3 * 3;
    int groupCount = 0;
    int d = 0;
    while (d < evenLen)
    {
      // Unlike the plain decoder, this reads four consecutive characters with no separator check.
      int bits = DECODE_TABLE[chars[start++]] << 18 | DECODE_TABLE[chars[start++]] << 12 | DECODE_TABLE[chars[start++]] << 6 | DECODE_TABLE[chars[start++]];
      out[d++] = ((byte)(bits >> 16));
      out[d++] = ((byte)(bits >> 8));
      out[d++] = ((byte)bits);
      if (sepCount > 0)
      {
        groupCount++;
        // skip the line break that follows every 76 characters
        if (groupCount == 19)
        {
          start += 2;
          groupCount = 0;
        }
      }
    }
    // A last group holding fewer than three bytes is read up to the last non-'=' character and its
    // bytes taken from bit 16 down; "TQ==" gives 19<<18 | 16<<12, whose top byte is 0x4D.
    if (d < len)
    {
      int bits = 0;
      int j = 0;
      while (start <= end - pad)
      {
        bits |= DECODE_TABLE[chars[start]] << 18 - j * 6;
        j++;
        start++;
      }
      int shift = 16;
      for (; d < len; d++)
      {
        out[d] = ((byte)(bits >> shift));
        shift -= 8;
      }
    }
    return out;
  }
  
  /**
   * Same layout as encodeChars, but each character is stored as its ASCII code, so 13 and 10 are
   * CR and LF and 61 is '='.
   */
  private static byte[] encodeBytes(byte[] data, boolean isPrintable)
  {
    int len;
    if (data != null) {
      len = data.length;
    } else {
      len = 0;
    }
    if (len == 0) {
      return new byte[0];
    }
    int evenLen = len / 3 * 3;
    int charCount = (len - 1) / 3 + 1 << 2;
    int destLen = charCount + (isPrintable ? (charCount - 1) / 76 << 1 : 0);
    byte[] out = new byte[destLen];
    int groupCount = 0;
    int d = 0;
    int s = 0;
    while (s < evenLen)
    {
      int bits = (data[s++] & 0xFF) << 16 | (data[s++] & 0xFF) << 8 | data[s++] & 0xFF;
      out[d++] = ((byte)ALPHABET[(bits >>> 18 & 0x3F)]);
      out[d++] = ((byte)ALPHABET[(bits >>> 12 & 0x3F)]);
      out[d++] = ((byte)ALPHABET[(bits >>> 6 & 0x3F)]);
      out[d++] = ((byte)ALPHABET[(bits & 0x3F)]);
      if (isPrintable)
      {
        groupCount++;
        // a line break after every 76 characters, except at the very end
        if (groupCount == 19 && d < destLen - 2)
        {
          out[d++] = 13;
          out[d++] = 10;
          groupCount = 0;
        }
      }
    }
    int left = len - evenLen;
    if (left > 0)
    {
      int bits = (left == 2 ? (data[len - 1] & 0xFF) << 2 : 0) | (data[evenLen] & 0xFF) << 10;
      out[(destLen - 4)] = ((byte)ALPHABET[(bits >> 12)]);
      out[(destLen - 3)] = ((byte)ALPHABET[(bits >>> 6 & 0x3F)]);
      out[(destLen - 2)] = left == 2 ? (byte)ALPHABET[(bits & 0x3F)] : (byte)61;
      out[(destLen - 1)] = 61;
    }
    return out;
  }
  
  /**
   * Byte-array counterpart of decodeChars that masks each byte with 0xFF before the table lookup;
   * an empty array passes every step and yields an empty result.
   */
  public static final byte[] decode(byte[] data)
  {
    int sLen = data.length;
    int sepCount = 0;
    for (int i = 0; i < sLen; i++)
    {
      if (DECODE_TABLE[(data[i] & 0xFF)] < 0) {
        sepCount++;
      }
    }
    if ((sLen - sepCount) % 4 != 0) {
      return null;
    }
    int i = sLen;
    int pad = 0;
    while (i > 1)
    {
      i--;
      if (DECODE_TABLE[(data[i] & 0xFF)] > 0) {
        break;
      }
      if (data[i] == 61) {
        pad++;
      }
    }
    int len = ((sLen - sepCount) * 6 >> 3) - pad;
    byte[] out = new byte[len];
    int d = 0;
    int s = 0;
    while (d < len)
    {
      int bits = 0;
      int j = 0;
      while (j < 4)
      {
        int value = DECODE_TABLE[(data[s] & 0xFF)];
        if (value >= 0) {
          bits |= value << 18 - j * 6;
        } else {
          j--;
        }
        j++;
        s++;
      }
      out[d++] = ((byte)(bits >> 16));
      if (d < len)
      {
        out[d++] = ((byte)(bits >> 8));
        if (d < len) {
          out[d++] = ((byte)bits);
        }
      }
    }
    return out;
  }
  
  /**
   * Byte-array counterpart of decodeCharsTrimmed with the same layout assumptions; 61 is '=' and
   * 13 is CR.
   */
  private static byte[] decodeTrimmed(byte[] data)
  {
    int sLen = data.length;
    if (sLen == 0) {
      return new byte[0];
    }
    int end = sLen - 1;
    int start = 0;
    while (start < end && DECODE_TABLE[(data[start] & 0xFF)] < 0) {
      start++;
    }
    while ((end > 0) && (DECODE_TABLE[(data[end] & 0xFF)] < 0)) {
      end--;
    }
    int pad;
    if (data[end] == 61)
    {
      if (data[(end - 1)] == 61) {
        pad = 2;
      } else {
        pad = 1;
      }
    }
    else {
      pad = 0;
    }
    int charCount = end - start + 1;
    int sepCount;
    if (sLen > 76) {
      sepCount = (data[76] == 13 ? charCount / 78 : 0) << 1;
    } else {
      sepCount = 0;
    }
    int len = ((charCount - sepCount) * 6 >> 3) - pad;
    byte[] out = new byte[len];
    int evenLen = len / 3 * 3;
    int groupCount = 0;
    int d = 0;
    while (d < evenLen)
    {
      int bits = DECODE_TABLE[data[start++]] << 18 | DECODE_TABLE[data[start++]] << 12 | DECODE_TABLE[data[start++]] << 6 | DECODE_TABLE[data[start++]];
      out[d++] = ((byte)(bits >> 16));
      out[d++] = ((byte)(bits >> 8));
      out[d++] = ((byte)bits);
      if (sepCount > 0)
      {
        groupCount++;
        // skip the line break that follows every 76 characters
        if (groupCount == 19)
        {
          start += 2;
          groupCount = 0;
        }
      }
    }
    if (d < len)
    {
      int bits = 0;
      int j = 0;
      while (start <= end - pad)
      {
        bits |= DECODE_TABLE[data[start]] << 18 - j * 6;
        j++;
        start++;
      }
      int shift = 16;
      for (; d < len; d++)
      {
        out[d] = ((byte)(bits >> shift));
        shift -= 8;
      }
    }
    return out;
  }
  
  /**
   * Wraps encodeChars, so null or empty data gives the empty string and isPrintable adds the CRLF
   * breaks.
   */
  public static final String encode(byte[] data, boolean isPrintable)
  {
    return new String(encodeChars(data, isPrintable));
  }
  
  /**
   * String counterpart of decodeChars: null or empty input gives an empty array, a data count not
   * divisible by four gives null, and separators anywhere are skipped.
   */
  public static final byte[] decodeString(String str)
  {
    int sLen;
    if (str != null) {
      sLen = str.length();
    } else {
      sLen = 0;
    }
    if (sLen == 0) {
      return new byte[0];
    }
    int sepCount = 0;
    for (int i = 0; i < sLen; i++)
    {
      if (decodeValue(str.charAt(i)) < 0) {
        sepCount++;
      }
    }
    if ((sLen - sepCount) % 4 != 0) {
      return null;
    }
    int i = sLen;
    int pad = 0;
    while (i > 1)
    {
      i--;
      if (decodeValue(str.charAt(i)) > 0) {
        break;
      }
      if (str.charAt(i) == '=') {
        pad++;
      }
    }
    int len = ((sLen - sepCount) * 6 >> 3) - pad;
    byte[] out = new byte[len];
    int d = 0;
    int s = 0;
    while (d < len)
    {
      int bits = 0;
      int j = 0;
      while (j < 4)
      {
        int value = decodeValue(str.charAt(s));
        if (value >= 0) {
          bits |= value << 18 - j * 6;
        } else {
          j--;
        }
        j++;
        s++;
      }
      out[d++] = ((byte)(bits >> 16));
      if (d < len)
      {
        out[d++] = ((byte)(bits >> 8));
        if (d < len) {
          out[d++] = ((byte)bits);
        }
      }
    }
    return out;
  }
  
  /**
   * String counterpart of decodeCharsTrimmed that expects a non-null String; the trimming loops
   * mask each char with 0xFF before the table lookup.
   */
  private static byte[] decodeStringTrimmed(String str)
  {
    int sLen = str.length();
    if (sLen == 0) {
      return new byte[0];
    }
    int end = sLen - 1;
    int start = 0;
    while (start < end && DECODE_TABLE[(str.charAt(start) & 0xFF)] < 0) {
      start++;
    }
    while ((end > 0) && (DECODE_TABLE[(str.charAt(end) & 0xFF)] < 0)) {
      end--;
    }
    int pad;
    if (str.charAt(end) == '=')
    {
      if (str.charAt(end - 1) == '=') {
        pad = 2;
      } else {
        pad = 1;
      }
    }
    else {
      pad = 0;
    }
    int charCount = end - start + 1;
    int sepCount;
    if (sLen > 76) {
      sepCount = (str.charAt(76) == '\r' ? charCount / 78 : 0) << 1;
    } else {
      sepCount = 0;
    }
    int len = ((charCount - sepCount) * 6 >> 3) - pad;
    byte[] out = new byte[len];
    int evenLen = len / 3 * 3;
    int groupCount = 0;
    int d = 0;
    while (d < evenLen)
    {
      int bits = DECODE_TABLE[str.charAt(start++)] << 18 | DECODE_TABLE[str.charAt(start++)] << 12 | DECODE_TABLE[str.charAt(start++)] << 6 | DECODE_TABLE[str.charAt(start++)];
      out[d++] = ((byte)(bits >> 16));
      out[d++] = ((byte)(bits >> 8));
      out[d++] = ((byte)bits);
      if (sepCount > 0)
      {
        groupCount++;
        // skip the line break that follows every 76 characters
        if (groupCount == 19)
        {
          start += 2;
          groupCount = 0;
        }
      }
    }
    if (d < len)
    {
      int bits = 0;
      int j = 0;
      while (start <= end - pad)
      {
        bits |= DECODE_TABLE[str.charAt(start)] << 18 - j * 6;
        j++;
        start++;
      }
      int shift = 16;
      for (; d < len; d++)
      {
        out[d] = ((byte)(bits >> shift));
        shift -= 8;
      }
    }
    return out;
  }
}

/*
 * Holds a string as bytes in a named charset, UTF-8 from the package-visible constructor. It
 * exposes their size, a new stream per call, the decoded text and the charset name. An unsupported
 * charset falls back to the platform default for both encoding and decoding, so the round trip
 * stays consistent.
 */
package iap;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

final class StringContentSource implements StreamSource {

    private String charsetName;
    private byte[] data;

    private StringContentSource(String data, String charsetName) {
        try {
            this.data = data.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            this.data = data.getBytes();
        }

        this.charsetName = charsetName;
    }

    StringContentSource(String data) {
        this(data, "utf-8");
    }

    @Override
    public final long getSize() {
        // Byte count, not character count: a character that takes two bytes in UTF-8 adds 2.
        return data.length;
    }

    @Override
    public final InputStream openStream() {
        // Each call returns a fresh stream that starts at the first byte.
        return new ByteArrayInputStream(data);
    }

    @Override
    public final String getType() {
        String text;
        try {
            text = new String(this.data, charsetName);
        } catch (UnsupportedEncodingException e) {
            text = new String(this.data);
        }
        return text;
    }

    @Override
    public final String getName() {
        return charsetName;
    }
}

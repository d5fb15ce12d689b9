package aiqu.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Codec of the encoded requests and replies (before gzip): Base64, without line breaks, of the
 * text's UTF-8 bytes. The output is ASCII, so the callers' getBytes()/new String() in the
 * platform charset keep it intact. Text that is not Base64 decodes to null, as an unreadable
 * reply does.
 */
public class PayloadCodec {

    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String text) {
        try {
            return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}

package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** The last step of a post summary's encoding: Base64 (no line breaks) of a string of ISO-8859-1 characters. */
public class Base64Encoder {
    public static String encode(String data) {
        return Base64.encodeToString(data.getBytes(StandardCharsets.ISO_8859_1), Base64.NO_WRAP);
    }

    public static String decode(String data) {
        return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.ISO_8859_1);
    }
}

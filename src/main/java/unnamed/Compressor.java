/*
 * Converts between a string and GZIP bytes carried in a string. ISO-8859-1 maps each byte 0–255 to
 * one char and back without loss, so binary data survives the round trip.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** GZIP over a string of ISO-8859-1 characters (one per byte), giving one of the same kind. */
public class Compressor {
    public static String compress(String data) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(data.getBytes(StandardCharsets.ISO_8859_1));
        }
        return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    public static String decompress(String data) throws Exception {
        try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data.getBytes(StandardCharsets.ISO_8859_1)))) {
            return new String(gzip.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }
}

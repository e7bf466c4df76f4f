package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.Locale;

public class FileHelper {
    /** MD5 of the file's bytes (32 hex digits), its length and its MIME type guessed from the name. */
    public static FileInfo getFileInfo(String path) throws Exception {
        File file = new File(path);
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(file)) {
            for (int n; (n = in.read(buffer)) != -1; ) {
                digest.update(buffer, 0, n);
            }
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return new FileInfo(String.format(Locale.US, "%032x", new BigInteger(1, digest.digest())),
                String.valueOf(file.length()), type == null ? "application/octet-stream" : type);
    }

    /** Copies the file to newName in the same directory and returns the copy's path. */
    public static String copyFile(String path, String newName) throws IOException {
        File copy = new File(new File(path).getParentFile(), newName);
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(path); OutputStream out = new FileOutputStream(copy)) {
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        return copy.getPath();
    }
}

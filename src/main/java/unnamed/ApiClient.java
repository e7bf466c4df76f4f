package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * The social server's calls. A URL carries its request already appended (see JsonEncoder), but
 * for a post with a form body.
 * Every call throws on a network error or an unreadable reply; the callers retry.
 */
public class ApiClient {

    public static JSONObject post(String url) throws Exception {
        return new JSONObject(new String(read(url, "POST"), StandardCharsets.UTF_8));
    }

    public static JSONObject getJson(String url) throws Exception {
        return new JSONObject(new String(read(url, "GET"), StandardCharsets.UTF_8));
    }

    /** Posts form (already URL-encoded) in the request body, so nothing of it is in the URL. */
    public static JSONObject post(String url, String form) throws Exception {
        return new JSONObject(new String(read(url, "POST", form), StandardCharsets.UTF_8));
    }

    public static byte[] read(String url, String method) throws Exception {
        return read(url, method, null);
    }

    private static byte[] read(String url, String method, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        } finally {
            connection.disconnect();
        }
    }

    /** Saves the file at url as dir/name+extension and returns its path. */
    public static String downloadFile(String url, String name, String dir, String extension) throws Exception {
        File file = new File(dir, name + extension);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(read(url, "GET"));
        }
        return file.getAbsolutePath();
    }

    /**
     * The JSON stored at source (a post summary: Base64 of GZIP of AES, see NewPostService), kept
     * in the cache directory as name under the version key; refresh reads it from source again.
     */
    public static JSONObject getStoredJson(String source, String name, String key, boolean refresh) throws Exception {
        File file = new File(AppContext.getContext().getCacheDir(), name + "_" + key);
        if (refresh || !file.exists()) {
            downloadFile(source, file.getName(), file.getParent(), "");
        }
        String data = new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        return new JSONObject(StringCipher.decrypt(Compressor.decompress(Base64Encoder.decode(data))));
    }

    /**
     * Saves the profile picture of userId in the cache directory as userName+extension and returns
     * its path. The session goes with every request (JsonEncoder), so sessionToken adds nothing.
     */
    public static String saveProfileImage(String userId, String userName, String sessionToken, String extension) throws Exception {
        JSONObject request = new JSONObject();
        request.put("USER", userId);
        JSONObject profile = getJson(ApiUrls.profileUrl() + JsonEncoder.encode(request)).getJSONObject(ApiKeys.dataKey);
        return downloadFile(profile.getString("THUMB_URL"), userName, AppContext.getContext().getCacheDir().getAbsolutePath(), extension);
    }
}

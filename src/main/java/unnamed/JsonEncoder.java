package unnamed;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a request JSON into the text appended to a social server URL: the JSON with the session
 * (ACCESS_ID, AUTH_ID) and the locale country from SessionStore, URL-encoded.
 */
public class JsonEncoder {

    public static String encode(JSONObject json) throws JSONException {
        JSONObject request = new JSONObject(json.toString());
        PrivacyConsent privacyConsent = new PrivacyConsent(AppContext.getContext());
        request.put("ACCESS_ID", privacyConsent.getAccessId());
        request.put("AUTH_ID", privacyConsent.getAuthId());
        request.put("COUNTRY_CODE", SessionStore.getInstance().countryCode);
        request.put("COUNTRY", SessionStore.getInstance().countryName);
        return URLEncoder.encode(request.toString(), StandardCharsets.UTF_8);
    }

    /** The password is sent and stored as its SHA-256 digest in hex. */
    public static String encodePassword(String password) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

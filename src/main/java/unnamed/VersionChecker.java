package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * The anti-tamper check: true only when the given signature (SHA-256 of a signing certificate, in
 * hex) matches a certificate the installed package is signed with.
 */
public class VersionChecker {
    public boolean check(Activity activity, String signature) {
        if (signature == null || signature.length() == 0)
            return false;
        try {
            Signature[] signatures = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            for (int i = 0; signatures != null && i < signatures.length; i++) {
                StringBuilder hex = new StringBuilder();
                for (byte b : MessageDigest.getInstance("SHA-256").digest(signatures[i].toByteArray()))
                    hex.append(String.format("%02x", b));
                if (hex.toString().equalsIgnoreCase(signature.trim()))
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}

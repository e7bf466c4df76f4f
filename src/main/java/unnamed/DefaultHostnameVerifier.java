package unnamed;

import com.google.common.net.InetAddresses;

import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Accepts a host when the peer certificate names it among its subject alternative names: an IP
 * address as an IP entry, a host name as a DNS entry (a leading "*." matches one label).
 */
public final class DefaultHostnameVerifier implements HostnameVerifier {
    public static final DefaultHostnameVerifier INSTANCE = new DefaultHostnameVerifier();

    @Override
    public boolean verify(String host, SSLSession session) {
        try {
            X509Certificate certificate = (X509Certificate) session.getPeerCertificates()[0];
            Collection<List<?>> names = certificate.getSubjectAlternativeNames();
            if (names == null) {
                return false;
            }
            boolean ip = InetAddresses.isInetAddress(host);
            host = host.toLowerCase(Locale.US);
            for (List<?> entry : names) {
                String name = ((String) entry.get(1)).toLowerCase(Locale.US);
                if (ip ? (Integer) entry.get(0) == 7 && InetAddresses.forString(host).equals(InetAddresses.forString(name))
                        : (Integer) entry.get(0) == 2 && matches(host, name)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean matches(String host, String pattern) {
        if (!pattern.startsWith("*.")) {
            return host.equals(pattern);
        }
        int dot = host.indexOf('.');
        return dot > 0 && host.substring(dot).equals(pattern.substring(1));
    }
}

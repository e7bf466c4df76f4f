/*
 * Holds which TLS versions and cipher suites to enable and writes them onto an SSLSocket in apply;
 * either array may be null.
 */
package unnamed;

import javax.net.ssl.SSLSocket;

/**
 * The TLS versions and cipher suites a connection enables; null keeps the socket's own.
 */
public class TlsSpec {
    public final String[] tlsVersions;
    public final String[] cipherSuites;
    public final boolean supportsTlsExtensions;

    public TlsSpec(String[] tlsVersions, String[] cipherSuites, boolean supportsTlsExtensions) {
        this.tlsVersions = tlsVersions;
        this.cipherSuites = cipherSuites;
        this.supportsTlsExtensions = supportsTlsExtensions;
    }

    /**
     * isFallback does not change what this sets.
     */
    public void apply(SSLSocket socket, boolean isFallback) {
        // With a null array the socket keeps its default protocols.
        if (tlsVersions != null) {
            socket.setEnabledProtocols(tlsVersions);
        }
        // Same rule for cipher suites: null leaves the socket's defaults.
        if (cipherSuites != null) {
            socket.setEnabledCipherSuites(cipherSuites);
        }
    }

    /**
     * Returns the flag given to the constructor; apply does not read it.
     */
    public boolean supportsTlsExtensions() {
        return supportsTlsExtensions;
    }
}

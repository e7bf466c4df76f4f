package unnamed;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

/**
 * Negotiates the application protocol of a TLS connection through ALPN.
 */
public class ProtocolNegotiator {
    public static final ProtocolNegotiator INSTANCE = new ProtocolNegotiator();

    public static ProtocolNegotiator getInstance() {
        return INSTANCE;
    }

    /**
     * Offers the protocols (none when null), runs the handshake and returns the protocol the peer
     * chose, or "" / null when none was.
     */
    public String negotiate(SSLSocket socket, String host, List protocols) throws IOException {
        if (protocols != null) {
            String[] names = new String[protocols.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = protocols.get(i).toString();
            }
            SSLParameters parameters = socket.getSSLParameters();
            parameters.setApplicationProtocols(names);
            socket.setSSLParameters(parameters);
        }
        socket.startHandshake();
        return socket.getApplicationProtocol();
    }
}

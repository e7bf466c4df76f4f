package unnamed;

import java.io.IOException;

public enum TransportProtocol {
    HTTP_2("h2");

    public final String name;

    TransportProtocol(String name) {
        this.name = name;
    }

    /** The protocol with this ALPN name; any other name is an IOException. */
    public static TransportProtocol fromName(String name) throws IOException {
        for (TransportProtocol protocol : values()) {
            if (protocol.name.equals(name)) {
                return protocol;
            }
        }
        throw new IOException("Unexpected protocol: " + name);
    }

    @Override
    public String toString() {
        return name;
    }
}

/*
 * Resolves a hostname to its addresses. SYSTEM calls InetAddress.getAllByName and turns a null
 * hostname, or a NullPointerException from the platform resolver, into an UnknownHostException
 * that escapes unchecked.
 */
package unnamed;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

public interface Dns {
    public static final Dns SYSTEM = new Dns() {
        @Override
        public List lookup(String hostname) {
            try {
                if (hostname == null) {
                    throw new UnknownHostException("hostname == null");
                }

                try {
                    return Arrays.asList(InetAddress.getAllByName(hostname));
                } catch (NullPointerException exception) {
                    Throwable unknownHost = new UnknownHostException("Broken system behaviour for dns lookup of " + hostname);
                    unknownHost.initCause(exception);
                    throw unknownHost;
                }
            } catch (Throwable th) {
                throw sneakyThrow(th);
            }
        }

        // Rethrows a checked exception without declaring it
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast to T is erased at runtime, so the checked exception is thrown unchanged.
            // The RuntimeException return type only lets callers write "throw sneakyThrow(...)".
            throw (T) thrown;
        }
    };

    List lookup(String hostname);
}

/*
 * Wraps an already connected socket in TLS and accepts the result only when HTTP_2 was negotiated
 * and the host name verifies. connectTls layers SSL over the socket, applies the TlsSpec,
 * negotiates through ProtocolNegotiator, then checks the host; stripBrackets lets IPv6 literals be
 * verified without brackets.
 */
package unnamed;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public abstract class TlsSockets {
	 /**
	  * Only HTTP_2 is accepted; the same list is offered during negotiation and used to check its
	  * outcome.
	  */
	 public static final List protocols =
		      Collections.unmodifiableList(Arrays.asList(TransportProtocol.HTTP_2));

	  /** Strips the brackets around an IPv6 host. */
	  public static String stripBrackets(String host) {
	    // Only a host that both starts with '[' and ends with ']' changes: "[::1]" becomes "::1",
	    // while "[::1" stays as is.
	    return host.startsWith("[") && host.endsWith("]")
	        ? host.substring(1, host.length() - 1)
	        : host;
	  }
	  
	  public static SSLSocket connectTls(SSLSocketFactory socketFactory, HostnameVerifier hostnameVerifier,
			            Socket socket, String host, int port, TlsSpec spec) throws IOException {
			          Preconditions.checkNotNull(socketFactory, "sslSocketFactory");
			          Preconditions.checkNotNull(socket, "socket");
			          Preconditions.checkNotNull(spec, "spec");

			          // With autoClose true, closing the returned SSLSocket also closes the
			          // wrapped socket.
			          SSLSocket sslSocket =
			              (SSLSocket) socketFactory.createSocket(
			                  socket,
			                  host,
			                  port,
			                  true /* autoClose */);
			          spec.apply(sslSocket, false);

			          // When the spec does not support TLS extensions, null is passed instead of
			          // the protocol list.
			          String negotiatedProtocol = ProtocolNegotiator.getInstance().negotiate(sslSocket, host,
			                  spec.supportsTlsExtensions() ? protocols : null);
			          // Throws IllegalStateException unless the negotiated name maps to a protocol
			          // in the list.
			          Preconditions.checkState(protocols.contains(TransportProtocol.fromName(negotiatedProtocol)),
			              "Only " + protocols + " are supported, but negotiated protocol is %s", negotiatedProtocol);

			          // Falls back to DefaultHostnameVerifier.INSTANCE when no verifier is given.
			          HostnameVerifier verifier = hostnameVerifier != null ? hostnameVerifier : DefaultHostnameVerifier.INSTANCE;
			          if (!verifier.verify(stripBrackets(host), sslSocket.getSession())) {
			            throw new SSLPeerUnverifiedException("Cannot verify hostname: " + host);
			          }

			          return sslSocket;
			        }


}

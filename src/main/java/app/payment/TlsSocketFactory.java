package app.payment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * A socket factory wrapper that enables only the TLSv1.1 and TLSv1.2 protocols on the SSL
 * sockets it creates.
 */
public final class TlsSocketFactory extends SSLSocketFactory {
  private SSLSocketFactory delegateFactory;

  /**
   * Constructor.
   *
   * @param trustManager Trust manager to verify the server's certificate.
   */
  public TlsSocketFactory(X509TrustManager trustManager)
      throws KeyManagementException, NoSuchAlgorithmException {
    // Get an SSLContext that uses the provided TrustManager.
    SSLContext sslContext = SSLContext.getInstance("TLS");
    // No key managers, so no client certificate is offered. A null SecureRandom makes the context
    // use its default source.
    sslContext.init(null, new TrustManager[] {trustManager}, null);
    delegateFactory = sslContext.getSocketFactory();
  }

  /**
   * Constructor.
   *
   * @param trustManagerFactory TrustManagerFactory to get TrustManager from. The TrustManager is
   *     used to verify the server's certificate.
   */
  public TlsSocketFactory(TrustManagerFactory trustManagerFactory)
      throws KeyManagementException, NoSuchAlgorithmException {
    // Get an SSLContext that uses TrustManager from the TrustManagerFactory.
    SSLContext sslContext = SSLContext.getInstance("TLS");
    sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
    delegateFactory = sslContext.getSocketFactory();
  }

  /**
   * Cipher suites pass through from the delegate unchanged; only the protocol list is narrowed.
   */
  @Override
  public String[] getDefaultCipherSuites() {
    return delegateFactory.getDefaultCipherSuites();
  }

  @Override
  public String[] getSupportedCipherSuites() {
    return delegateFactory.getSupportedCipherSuites();
  }

  @Override
  public Socket createSocket(Socket s, String host, int port, boolean autoClose)
      throws IOException {
    return enableTls(delegateFactory.createSocket(s, host, port, autoClose));
  }

  @Override
  public Socket createSocket() throws IOException {
    // The unconnected socket is restricted too, so protocols are already set before a later
    // connect and handshake.
    return enableTls(delegateFactory.createSocket());
  }

  @Override
  public Socket createSocket(String host, int port) throws IOException {
    return enableTls(delegateFactory.createSocket(host, port));
  }

  @Override
  public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
      throws IOException {
    return enableTls(delegateFactory.createSocket(host, port, localHost, localPort));
  }

  @Override
  public Socket createSocket(InetAddress host, int port) throws IOException {
    return enableTls(delegateFactory.createSocket(host, port));
  }

  @Override
  public Socket createSocket(
      InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
    return enableTls(delegateFactory.createSocket(address, port, localAddress, localPort));
  }

  private static Socket enableTls(Socket socket) {
    // Non-SSL sockets are returned as they are. setEnabledProtocols throws
    // IllegalArgumentException if the platform does not support one of these protocol names.
    if (socket != null && (socket instanceof SSLSocket)) {
      ((SSLSocket) socket)
          .setEnabledProtocols(
              new String[] {"TLSv1.1", "TLSv1.2"});
    }
    return socket;
  }
}

/*
 * Wraps the socket factory of a default-initialised TLS SSLContext so that each SSLSocket it
 * creates has TLSv1.1 and TLSv1.2 as its only enabled protocols. Every createSocket overload
 * delegates first, then passes the result through enableTls. Cipher suite queries go straight to
 * the delegate.
 */
package hk.org.ha.pharmacymob.common;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class Tls12SocketFactory extends SSLSocketFactory {
    private SSLSocketFactory delegate;

    public Tls12SocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext sslcontext = SSLContext.getInstance("TLS");
        // Null managers and a null random source make the context use the platform's default key
        // managers, trust managers and SecureRandom.
        sslcontext.init(null, null, null);
        delegate = sslcontext.getSocketFactory();
    }

    /**
     * Sockets that aren't SSLSockets are returned untouched. setEnabledProtocols throws
     * IllegalArgumentException if the provider doesn't support one of the listed protocols.
     */
    private Socket enableTls(Socket socket) {
        if (socket != null && (socket instanceof SSLSocket)) {
            ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"});
        }
        return socket;
    }

    /**
     * Returns an unconnected socket, so the protocols are restricted before connect is ever called
     * on it.
     */
    @Override
    public Socket createSocket()
            throws IOException {
        Socket socket = delegate.createSocket();
        enableTls(socket);
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port)
            throws IOException {
        Socket socket = delegate.createSocket(host, port);
        enableTls(socket);
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
            throws IOException {
        Socket socket = delegate.createSocket(host, port, localHost, localPort);
        enableTls(socket);
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress address, int port)
            throws IOException {
        Socket socket = delegate.createSocket(address, port);
        enableTls(socket);
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        Socket socket = delegate.createSocket(address, port, localAddress, localPort);
        enableTls(socket);
        return socket;
    }

    /**
     * Layers TLS over a socket that is already connected; with autoClose, closing the returned
     * socket also closes the given one.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException {
        socket = delegate.createSocket(socket, host, port, autoClose);
        enableTls(socket);
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }
}

/*
 * Wraps the socket factory of a default TLS SSLContext and limits every SSL socket it creates to
 * TLSv1.1 and TLSv1.2. Each createSocket overload delegates to that factory and passes the result
 * through enableTls. Cipher-suite queries go straight to the delegate.
 */
package app.network;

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
        SSLContext context = SSLContext.getInstance("TLS");
        // Null arguments make the context use the default key managers, trust managers and random
        // source.
        context.init(null, null, null);
        this.delegate = context.getSocketFactory();
    }

    /**
     * Setting the enabled protocols replaces the socket's list, so other versions are off even
     * where they are supported. A version the platform lacks makes setEnabledProtocols throw
     * IllegalArgumentException. Sockets that are not SSL are returned unchanged.
     */
    private Socket enableTls(Socket s) {
        if (s instanceof SSLSocket) {
            ((SSLSocket) s).setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"});
        }
        return s;
    }

    public Socket createSocket() throws IOException {
        // The socket is unconnected, so the protocols are set before any handshake.
        return enableTls(delegate.createSocket());
    }

    public Socket createSocket(Socket paramSocket, String paramString, int pi, boolean paramBoolean) throws IOException {
        return enableTls(delegate.createSocket(paramSocket, paramString, pi, paramBoolean));
    }

    public Socket createSocket(String paramString, int pi) throws IOException {
        return enableTls(delegate.createSocket(paramString, pi));
    }

    public Socket createSocket(String paramString, int pi1, InetAddress paramInetAddress, int pi2) throws IOException {
        return enableTls(delegate.createSocket(paramString, pi1, paramInetAddress, pi2));
    }

    public Socket createSocket(InetAddress paramInetAddress, int paramInt) throws IOException {
        return enableTls(delegate.createSocket(paramInetAddress, paramInt));
    }

    public Socket createSocket(InetAddress paramInetAddress1, int pi, InetAddress paramInetAddress2, int pi2) throws IOException {
        return enableTls(delegate.createSocket(paramInetAddress1, pi, paramInetAddress2, pi2));
    }

    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }
}

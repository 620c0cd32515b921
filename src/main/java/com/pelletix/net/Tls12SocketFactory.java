/*
 * SSL socket factory that wraps the platform default TLS factory. On every socket it creates, it
 * narrows the enabled protocols to TLS 1.2 alone when the socket lists that protocol as supported.
 * Sockets without TLS 1.2 support, and non-SSL sockets, are returned unchanged with their default
 * protocols. Cipher suite queries pass straight through to the wrapped factory.
 */
package com.pelletix.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Factory that restricts created sockets to TLS 1.2 where the socket supports it
 */
public class Tls12SocketFactory extends SSLSocketFactory {

    private SSLSocketFactory delegate;

    public Tls12SocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers, trust managers and random source make the context use the platform
        // defaults.
        context.init(null, null, null);

        delegate = context.getSocketFactory();
    }

    private static Socket enableTls12(Socket socket) {
        // A null or non-SSL socket passes through untouched; only SSLSockets are restricted.
        if (socket != null && (socket instanceof SSLSocket)) {
            SSLSocket sslSocket = (SSLSocket)socket;
            // Setting TLSv1.2 without this check would throw on a socket that does not support it,
            // so support is checked first.
            if(supportsTls12(sslSocket))
                sslSocket.setEnabledProtocols(new String[]{"TLSv1.2"});
        }
        return socket;
    }

    private static boolean supportsTls12(SSLSocket socket) {
        for(String protocol: socket.getSupportedProtocols()) {
            if(protocol.equals("TLSv1.2")) return true;
        }
        return false;
    }


    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls12(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls12(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls12(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls12(delegate.createSocket(address, port, localAddress, localPort));
    }

    /**
     * Wraps an already connected socket in TLS, and the result is restricted like the other
     * sockets.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return enableTls12(delegate.createSocket(socket, host, port, autoClose));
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

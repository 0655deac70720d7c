/*
 * Makes Volley's HurlStack open HTTPS connections with TLS 1.2 enabled. createConnection keeps the
 * connection that HurlStack builds. For HTTPS only, it swaps in a socket factory from a fresh
 * TLSv1.2 context, wrapped so that each socket it makes gets TLS 1.2 added to its enabled
 * protocols. Plain HTTP connections pass through unchanged.
 */
package com.cynefen.common.network;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * ApiClient's HTTP stack: HTTPS connections speak TLS 1.2, which old devices don't turn on by
 * themselves.
 */
public class SslHurlStack extends HurlStack {

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = super.createConnection(url);
        if (connection instanceof HttpsURLConnection) {
            try {
                SSLContext tls = SSLContext.getInstance("TLSv1.2");
                // Null arguments make the context use the platform's default key managers, trust
                // managers and random source.
                tls.init(null, null, null);
                ((HttpsURLConnection) connection).setSSLSocketFactory(new Tls12SocketFactory(tls.getSocketFactory()));
            } catch (GeneralSecurityException e) {
                // The failure is wrapped in IOException, the only checked exception this override
                // may throw.
                throw new IOException(e);
            }
        }
        return connection;
    }

    /** Adds TLS 1.2 to the protocols each socket has enabled; the context alone leaves them as they were. */
    private static class Tls12SocketFactory extends SSLSocketFactory {
        private final SSLSocketFactory delegate;

        Tls12SocketFactory(SSLSocketFactory delegate) {
            this.delegate = delegate;
        }

        private static Socket enableTls12(Socket socket) {
            // A socket that is not an SSL socket comes back untouched.
            if (socket instanceof SSLSocket) {
                SSLSocket sslSocket = (SSLSocket) socket;
                // A LinkedHashSet keeps the socket's order of protocols and adds TLSv1.2 only if
                // it is missing. For example, TLSv1, TLSv1.1 becomes TLSv1, TLSv1.1, TLSv1.2.
                Set<String> protocols = new LinkedHashSet<>(Arrays.asList(sslSocket.getEnabledProtocols()));
                protocols.add("TLSv1.2");
                sslSocket.setEnabledProtocols(protocols.toArray(new String[0]));
            }
            return socket;
        }

        @Override
        public String[] getDefaultCipherSuites() {
            // Cipher suites are left to the wrapped factory; only the protocols change.
            return delegate.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return delegate.getSupportedCipherSuites();
        }

        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            // This wraps the already connected socket s; autoClose decides whether closing the
            // result also closes s.
            return enableTls12(delegate.createSocket(s, host, port, autoClose));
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
    }
}

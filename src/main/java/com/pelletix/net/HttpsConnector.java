/*
 * Opens a GET connection to a URL and asks for JSON. It uses Tls12SocketFactory for sockets,
 * disables caches, and sets a 15 second connect timeout and a 10 second read timeout; the
 * connection is returned unconnected.
 */
package com.pelletix.net;

import java.io.IOException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HttpsConnector {
    public static HttpsURLConnection openConnection2(final String host, String url)
            throws IOException, KeyManagementException, NoSuchAlgorithmException {
        HttpsURLConnection conn;
        conn = (HttpsURLConnection) new URL(url).openConnection();
        conn.setSSLSocketFactory(new Tls12SocketFactory());

        // The default verifier checks the certificate against the supplied host argument, not
        // against the hostname of the URL being connected.
        conn.setHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
            }
        });

        conn.setRequestMethod("GET");
        conn.setRequestProperty("Accept",
                "application/json");

        conn.setUseCaches(false);
        conn.setAllowUserInteraction(false);
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(10000);

        return conn;

    }
}

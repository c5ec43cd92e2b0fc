/*
 * Builds one X509TrustManager from the platform's default factory when the class loads. The same
 * trust manager is handed out by getTrustManager and placed inside each TLS context made for the
 * socket factory, while host names are checked by OkHttp's verifier. Callers that need both should
 * pair getSSLSocketFactory with getTrustManager so that the two agree.
 */
package com.lorvinex.download;

import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * SSL set-up of the download client: certificates and host names are checked against the
 * platform defaults.
 */
public class SSLSocketClient {

    /**
     * A failure here surfaces as ExceptionInInitializerError on the first use of the class.
     */
    private static final X509TrustManager SYSTEM = systemTrustManager();

    private static X509TrustManager systemTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore selects the system's installed CA certificates.
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    public static X509TrustManager getTrustManager() {
        return SYSTEM;
    }

    public static SSLSocketFactory getSSLSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is sent; each call builds a fresh
            // context.
            sslContext.init(null, new TrustManager[] { SYSTEM }, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static HostnameVerifier getHostnameVerifier() {
        return OkHostnameVerifier.INSTANCE;
    }
}

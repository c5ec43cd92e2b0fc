/*
 * Stand-in for android.net.http.AndroidHttpClient (removed from the Android SDK; not in the API 35
 * jar): a small replacement that hands on to Apache httpclient 4.5. newInstance(userAgent) makes a
 * client sending that User-Agent; the parameters set through getParams() before execute
 * ("http.protocol.handle-redirects", "http.connection.timeout", "http.socket.timeout") are applied
 * to each request; close() shuts the client down. https goes through the platform's SSL socket factory
 * and hostname verifier (httpclient's own SSLConnectionSocketFactory clashes with the old
 * org.apache.http.conn.ssl classes the Android jar still ships).
 */
package android.net.http;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class AndroidHttpClient {
    private static final int DEFAULT_TIMEOUT_MS = 60 * 1000;

    private final CloseableHttpClient delegate;
    /**
     * Starts empty, so getParams() carries no preset values, unlike the platform class, whose
     * params already hold 60 s timeouts with redirects off.
     */
    private final HttpParams params = new BasicHttpParams();

    private AndroidHttpClient(String userAgent) {
        Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                .register("https", new PlatformSslSocketFactory())
                .build();
        delegate = HttpClientBuilder.create().setUserAgent(userAgent)
                .setConnectionManager(new PoolingHttpClientConnectionManager(registry)).build();
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpParams getParams() {
        return params;
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        // Only HttpRequestBase requests get these settings; other request types go out without the
        // parameters applied.
        if (request instanceof HttpRequestBase) {
            Object redirects = params.getParameter("http.protocol.handle-redirects");
            // With handle-redirects unset, redirects are followed, whereas the platform
            // AndroidHttpClient disables them by default.
            RequestConfig config = RequestConfig.custom()
                    .setRedirectsEnabled(redirects == null || Boolean.TRUE.equals(redirects))
                    .setConnectTimeout(intParam("http.connection.timeout"))
                    .setSocketTimeout(intParam("http.socket.timeout"))
                    .build();
            ((HttpRequestBase) request).setConfig(config);
        }
        return delegate.execute(request);
    }

    public void close() {
        try {
            delegate.close();
        } catch (IOException e) {
            // nothing more to release
        }
    }

    private int intParam(String name) {
        Object value = params.getParameter(name);
        return value instanceof Integer ? (Integer) value : DEFAULT_TIMEOUT_MS;
    }

    /** TLS over the platform's default SSL socket factory, checking the host name. */
    private static class PlatformSslSocketFactory implements LayeredConnectionSocketFactory {
        @Override
        public Socket createSocket(HttpContext context) {
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                                    InetSocketAddress localAddress, HttpContext context) throws IOException {
            Socket sock = socket != null ? socket : createSocket(context);
            if (localAddress != null) {
                sock.bind(localAddress);
            }
            sock.connect(remoteAddress, connectTimeout);
            if (sock instanceof SSLSocket) {
                return sock;
            }
            return createLayeredSocket(sock, host.getHostName(), remoteAddress.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
            SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
            ssl.startHandshake();
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target, ssl.getSession())) {
                ssl.close();
                throw new SSLPeerUnverifiedException("host name " + target + " does not match the certificate");
            }
            return ssl;
        }
    }
}

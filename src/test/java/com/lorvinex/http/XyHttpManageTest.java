/*
 * These tests drive a real ConfigManage request through Robolectric's main looper and record each
 * callback in order. The first test has TTKVodConfig.pareData keep a parsed answer under its url,
 * then expects requestCacheHttp to hand that text back as a cache hit before the network error
 * from an unreachable local port. The second test serves a body with non-ASCII text from a local
 * HttpServer and expects the string request to deliver it unchanged.
 */
package com.lorvinex.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.MovieIndex;
import com.lorvinex.ttkvod.TTKApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XyHttpManageTest {

    /** Records what a request delivers. */
    static class Recorder extends AbstractHttpRepsonse {
        /**
         * Each callback appends one prefixed entry, so a test checks both the order and the kind
         * of what arrived.
         */
        final List<String> events = new ArrayList<>();

        @Override
        public void onSucces(Object response, boolean isCache) {
            events.add((isCache ? "cache:" : "net:") + response);
        }

        @Override
        public void onError(String error) {
            events.add("error:" + error);
        }

        @Override
        public void onNetDisconnect() {
            events.add("disconnect");
        }
    }

    private static void idleUntil(List<String> events, int count) throws InterruptedException {
        // Runs pending main-looper tasks in 10 ms steps until count events arrive or 10 s pass; on
        // timeout it returns quietly, so the assertion that follows reports the failure.
        long deadline = System.currentTimeMillis() + 10_000;
        while (events.size() < count && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void answerParsedWithAKeyIsServedFromCacheBeforeTheNetwork() throws Exception {
        String url = "http://127.0.0.1:9/index.php?c=index&a=index";
        String json = "{\"s\":1,\"err_str\":\"\",\"d\":{\"top\":[{\"id\":7,\"name\":\"缓存的影片\"}]}}";
        // The url serves as the key here; the cache request below for the same url relies on the
        // raw text having been kept.
        MovieIndex parsed = TTKVodConfig.pareData(url, json, MovieIndex.class);
        assertEquals("缓存的影片", parsed.getD().getTop().get(0).getName());

        XyHttpManage manage = new ConfigManage(TTKApplication.getInstance());
        Recorder recorder = new Recorder();
        manage.requestCacheHttp(manage.getStringRequest(url, recorder), recorder, url);

        // the cached text arrives at once, then the unreachable server's error
        assertEquals("cache:" + json, recorder.events.get(0));
        idleUntil(recorder.events, 2);
        assertTrue(recorder.events.toString(), recorder.events.get(1).startsWith("error:"));

        // without a key nothing is cached
        String other = "http://127.0.0.1:9/index.php?c=index&a=other";
        // An empty key is expected to keep nothing, and the check comes before any idling, so only
        // a synchronous cache hit could add an event.
        TTKVodConfig.pareData("", json, MovieIndex.class);
        Recorder second = new Recorder();
        manage.requestCacheHttp(manage.getStringRequest(other, second), second, other);
        assertTrue(second.events.isEmpty());
    }

    @Test
    public void chineseBodyArrivesIntactAsUtf8() throws Exception {
        String body = "{\"err_str\":\"影片不存在，请稍后再试\"}";
        // Port 0 lets the system choose a free port, read back when the url is built; backlog 0
        // takes the server's default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", ex -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json"); // no charset named
            ex.getResponseHeaders().set("Date", "Thu, 17 Dec 2026 06:00:00 GMT");
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        try {
            XyHttpManage manage = new ConfigManage(TTKApplication.getInstance());
            Recorder recorder = new Recorder();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/index.php?c=item&a=index";
            manage.requestHttp(manage.getStringRequest(url, recorder), recorder);
            idleUntil(recorder.events, 1);
            // Fails with a clear message when no event came within the wait, rather than with an
            // index error on the next line.
            assertNotNull(recorder.events.isEmpty() ? null : recorder.events.get(0));
            assertEquals("net:" + body, recorder.events.get(0));
        } finally {
            // Stopped in finally so the server thread ends even when an assertion fails.
            server.stop(0);
        }
    }
}

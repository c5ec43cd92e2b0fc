/*
 * Checks ParseWebView, the app's script-driven parser, against a StandInServer started per test on
 * the working directory. startParser walks the launcher and main screen, clears the parser's
 * process-wide singleton and its cache flag, waits until the parser reports its page loaded, and
 * confirms the cached page file matches the served one. request feeds the parser a play entry
 * through the listener wrapper the play code uses and polls until the listener or the script-error
 * callback fills a one-slot answer. The tests compare the parsed source with the server's own
 * parse answer, check the path for an unknown entry, and read the comment gate for two movies.
 */
package com.lorvinex.ttkvod.info;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.lorvinex.entity.MovieItemSource;
import com.lorvinex.entity.MoviePlayData;
import com.lorvinex.file.RootFile;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.ttkvod.MainActivity;
import com.lorvinex.ttkvod.StartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The web parser (ParseWebView) loads its script from the stand-in server and runs it in the WebView shadow:
 * play sources come through the script's `parse`, and its `isForbinComment` gates a movie's comments.
 */
@RunWith(RobolectricTestRunner.class)
public class WebParserTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.startDefault(new File("."));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls for up to 15 seconds; each round runs the main looper's pending tasks so posted
     * callbacks fire, then sleeps 10 ms to let background threads progress, and the final
     * assertion fails the test on timeout.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("in time", done.getAsBoolean());
    }

    /** Launcher, config, main screen; then the app's parser, once its page from the server has run init. */
    private ParseWebView startParser() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The launcher starts the main screen asynchronously, so the test waits for a started
        // activity before taking its intent.
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        Intent next = shadowOf(start).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // the parser is a process-wide singleton: start it afresh for this run's app
        ParseWebView.mParseWebView = null;
        // isReadCache is a private static field, hence reflection with a null receiver; it is set
        // to false before getInstance so this run's parser does not start from a cached read.
        Field cached = ParseWebView.class.getDeclaredField("isReadCache");
        cached.setAccessible(true);
        cached.setBoolean(null, false);
        ParseWebView parser = ParseWebView.getInstance(main);
        waitFor(parser::isLoadSucc);
        // The page file the parser cached under RootFile.getXyCacheFiles must equal the server's
        // parse_client.html byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/standin/data/parse_client.html").toPath()),
                Files.readAllBytes(new File(RootFile.getXyCacheFiles(), ParseWebView.FILE_NAME).toPath()));
        return parser;
    }

    /** Asks the parser for an entry's source as the play utilities do; the listener's answer, or "js error". */
    private static Object request(ParseWebView parser, int id, String type) throws Exception {
        // A one-element array lets the anonymous listener and the lambda write the result; every
        // callback stores something non-null, so the wait ends on whichever answers first: the
        // parsed object, the string offline, the error message, or js error from the wrapper's
        // failure callback.
        Object[] answer = {null};
        OnHttpResponseListener listener = new OnHttpResponseListener() {
            @Override
            public void onSucces(Object obj, boolean isCache) {
                answer[0] = obj;
            }

            @Override
            public void onNetDisconnect() {
                answer[0] = "offline";
            }

            @Override
            public void onError(String msg) {
                answer[0] = msg;
            }
        };
        parser.request(new MoviePlayData.PlayData("", id), false, type,
                new ParseWebView.OnWebResponseListenerWrapper(listener, () -> answer[0] = "js error"));
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void playSourceComesThroughTheScript() throws Exception {
        ParseWebView parser = startParser();
        Object answer = request(parser, 10703, "tv");

        String direct;
        // Fetches the same parse URL directly, so the expected value is whatever the server
        // returns for entry 10703 of type tv rather than a copy fixed in the test.
        try (InputStream in = new URL(server.getBase() + "index.php?c=parser&a=parse&id=10703&type=tv").openStream()) {
            direct = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(answer.toString(), answer instanceof MovieItemSource);
        assertEquals(1, ((MovieItemSource) answer).getS());
        // Comparing the Gson JSON of both objects checks every serialized field without needing an
        // equals on MovieItemSource.
        assertEquals(new Gson().toJson(MovieItemSource.analysis(direct)), new Gson().toJson(answer));
        // the script's request went through the app's proxy (outInterface.http), which logs its answer call
        String proxied = new String(Files.readAllBytes(new File(RootFile.getXyCacheFiles(), "json2.txt").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(proxied, proxied.startsWith("javascript:httpAnswer"));
    }

    @Test
    public void unknownEntryEndsInTheErrorPath() throws Exception {
        ParseWebView parser = startParser();
        Object answer = request(parser, 99999, "");
        // For an id the server data lack either outcome passes: the script failing, or a parsed
        // source whose s differs from the 1 the found entry gives.
        assertTrue(String.valueOf(answer), "js error".equals(answer)
                || answer instanceof MovieItemSource && ((MovieItemSource) answer).getS() != 1);
    }

    @Test
    public void commentGateAnswersTheMoviesFlag() throws Exception {
        ParseWebView parser = startParser();
        // -1 marks no answer yet, since the callback reports 0 or 1; the slot is reset before the
        // second call so the wait cannot pass on the first movie's answer.
        int[] answer = {-1};
        parser.isForbinComment(101, isForbin -> answer[0] = isForbin);
        waitFor(() -> answer[0] != -1);
        // Movie 101 is expected to leave comments open and movie 121 to forbid them, per the
        // server data.
        assertEquals("comments open", 0, answer[0]);

        answer[0] = -1;
        parser.isForbinComment(121, isForbin -> answer[0] = isForbin);
        waitFor(() -> answer[0] != -1);
        assertEquals("forbidden by the data", 1, answer[0]);
    }
}

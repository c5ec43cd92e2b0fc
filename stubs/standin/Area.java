/*
 * Part of the stand-in for the app's server (see StandInServer): one area of its calls, such as the
 * catalogue, the accounts or the comments. Each area keeps its own state for the run.
 */
package standin;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

interface Area {

    /** Answers one `index.php?c=…&a=…` call (route "c/a"); null when this area does not know it. */
    JsonElement route(String route, Call call) throws IOException;

    /** Serves a plain path (a file, not an index.php call); false when this area does not serve it. */
    default boolean file(HttpExchange ex, String path, Call call) throws IOException {
        return false;
    }
}

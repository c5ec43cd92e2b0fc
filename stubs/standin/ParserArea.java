/*
 * Part of the stand-in for the app's server (see StandInServer): the web parser's script. It serves
 * data/parse_client.html, the parse client that info/ParseWebView downloads and runs (setting
 * `parse_client_url`), and answers the one call of that script that is its own: whether a movie's
 * comments are forbidden (`c=parser&a=isForbinComment&id=`), from the movie's `forbid_comment` in
 * data/movies.json (0 when the movie has none). The play source it asks for is PlayArea's `c=parser` route.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

class ParserArea implements Area {
    private final StandInServer server;

    ParserArea(StandInServer server) {
        this.server = server;
    }

    @Override
    public boolean file(HttpExchange ex, String path, Call call) throws IOException {
        if (!path.equals("/parse_client.html")) return false;
        StandInServer.send(ex, 200, "text/html; charset=utf-8",
                Files.readAllBytes(new File(server.dataDir, "parse_client.html").toPath()));
        return true;
    }

    @Override
    public JsonElement route(String route, Call call) {
        if (!route.equals("parser/isForbinComment")) return null;
        int id = call.intParam("id", 0);
        for (JsonObject m : StandInServer.filter(server.movies, m -> m.get("id").getAsInt() == id)) {
            JsonObject d = new JsonObject();
            d.addProperty("forbid_comment", m.has("forbid_comment") ? m.get("forbid_comment").getAsInt() : 0);
            return StandInServer.envelope(d);
        }
        return StandInServer.error("影片不存在");
    }
}

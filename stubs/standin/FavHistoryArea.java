/*
 * Part of the stand-in for the app's server (see StandInServer): favourite lists and watch history.
 * Favourites are the ones MovieArea keeps per user; history rows are kept per user for the
 * run as the app uploads them.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class FavHistoryArea implements Area {
    private final StandInServer server;
    /** History: user id → rows as ListHistory's History reads them (id = server id, movie_id, …). */
    private final Map<Integer, List<JsonObject>> history = new HashMap<>();
    /** Users whose whole history was cleared (a delete with ids 0): their next pull clears the device too. */
    private final Set<Integer> cleared = new HashSet<>();
    private int nextId = 1;

    FavHistoryArea(StandInServer server) {
        this.server = server;
    }

    private MovieArea movies() {
        for (Area a : server.areas) if (a instanceof MovieArea) return (MovieArea) a;
        throw new IllegalStateException("no movie area");
    }

    @Override
    public JsonElement route(String route, Call call) {
        switch (route) {
            case "user/get_favorites":
                return call.uid() == 0 ? StandInServer.error("请先登录") : favourites(call.uid(), call.get("fileds"));
            case "user/cancel_favorite":
                return call.uid() == 0 ? StandInServer.error("请先登录") : cancel(call.uid(), call.get("mids"));
            case "user/saveHistory":
                return call.uid() == 0 ? StandInServer.error("请先登录") : save(call.uid(), call.get("data"));
            case "user/getHistory": {
                int uid = call.uid();
                if (uid == 0) return StandInServer.error("请先登录");
                List<JsonObject> rows = history.getOrDefault(uid, new ArrayList<>());
                if (rows.isEmpty() && cleared.remove(uid)) {
                    JsonObject o = StandInServer.error("");
                    o.addProperty("s", 2);
                    return o;
                }
                JsonArray a = new JsonArray();
                for (int i = rows.size() - 1; i >= 0; i--) a.add(rows.get(i));
                JsonObject d = new JsonObject();
                d.add("data", a);
                return StandInServer.envelope(d);
            }
            case "user/clearHistoryByIds":
                return call.uid() == 0 ? StandInServer.error("请先登录") : clear(call.uid(), call.get("ids"));
            default:
                return null;
        }
    }

    /** The user's favourites in the order added, each with the fields `fileds` names. */
    private JsonElement favourites(int uid, String fields) {
        MovieArea m = movies();
        JsonArray a = new JsonArray();
        for (Map.Entry<Integer, Integer> f : m.favourites.getOrDefault(uid, new LinkedHashMap<>()).entrySet()) {
            JsonObject o = new JsonObject();
            if (fields != null && !fields.trim().isEmpty()) {
                JsonObject info = server.info(m.movie(f.getKey()));
                for (String k : fields.split(",")) if (info.has(k.trim())) o.add(k.trim(), info.get(k.trim()));
            }
            o.addProperty("mid", f.getKey());
            o.addProperty("favorite_time", f.getValue());
            a.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("data", a);
        return StandInServer.envelope(d);
    }

    /** Removes the comma-separated movie ids from the user's favourites. */
    private JsonElement cancel(int uid, String mids) {
        Map<Integer, Integer> mine = movies().favourites.getOrDefault(uid, new LinkedHashMap<>());
        int removed = 0;
        for (String id : (mids == null ? "" : mids).split(",")) {
            if (!id.trim().isEmpty() && mine.remove(Integer.parseInt(id.trim())) != null) removed++;
        }
        return removed == 0 ? StandInServer.error("没有可删除的收藏") : StandInServer.envelope(new JsonObject());
    }

    /** Keeps each row (one per movie and kind), answers the server id of the last. */
    private JsonElement save(int uid, String data) {
        List<JsonObject> rows = history.computeIfAbsent(uid, k -> new ArrayList<>());
        int id = 0;
        for (JsonElement e : JsonParser.parseString(data == null ? "[]" : data).getAsJsonArray()) {
            JsonObject in = e.getAsJsonObject();
            JsonObject row = new JsonObject();
            for (String k : Arrays.asList("movie_id", "movie_name", "his_type", "device_type", "duration", "position",
                    "source_id", "source_name", "source_model", "num")) {
                if (in.has(k)) row.add(k, in.get(k));
            }
            rows.removeIf(r -> r.get("movie_id").getAsInt() == in.get("movie_id").getAsInt()
                    && r.get("his_type").getAsInt() == in.get("his_type").getAsInt());
            id = nextId++;
            row.addProperty("id", id);
            row.addProperty("time", (int) (System.currentTimeMillis() / 1000));
            rows.add(row);
            cleared.remove(uid);
        }
        JsonObject d = new JsonObject();
        d.addProperty("id", id);
        return StandInServer.envelope(d);
    }

    /** Ids "0" clears all the user's rows, else the comma-separated server ids. */
    private JsonElement clear(int uid, String ids) {
        List<JsonObject> rows = history.computeIfAbsent(uid, k -> new ArrayList<>());
        if ("0".equals(ids)) {
            rows.clear();
            cleared.add(uid);
        } else {
            Set<String> gone = new HashSet<>(Arrays.asList((ids == null ? "" : ids).split(",")));
            rows.removeIf(r -> gone.contains(r.get("id").getAsString()));
        }
        return StandInServer.envelope(new JsonObject());
    }
}

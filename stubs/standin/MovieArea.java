/*
 * Part of the stand-in for the app's server (see StandInServer): movie details, actors, fan pages,
 * rating, reports, favourites. Details are computed from data/movies.json and data/trailers.json, their
 * comments are the ones CommentArea holds; favourites, scores and reports are kept per user for the run.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MovieArea implements Area {
    private final StandInServer server;
    /** Favourites: user id → (movie id → time added, seconds), in the order added. */
    final Map<Integer, LinkedHashMap<Integer, Integer>> favourites = new HashMap<>();
    /** Scores: movie id → (user id → score 2..10). */
    private final Map<Integer, Map<Integer, Integer>> points = new HashMap<>();
    /** Problem reports as sent: {uid, mid, types}. */
    final List<JsonObject> reports = new ArrayList<>();

    MovieArea(StandInServer server) {
        this.server = server;
    }

    @Override
    public JsonElement route(String route, Call call) throws IOException {
        switch (route) {
            case "item/index":
                return detail(call, false);
            case "item/juquan":
                return detail(call, true);
            case "item/movie_info": {
                JsonObject m = movie(call.intParam("id", 0));
                return m == null ? StandInServer.error("影片不存在") : StandInServer.envelope(info(m, call.uid()));
            }
            case "item/get_point":
                return point(call.uid(), call.intParam("mid", 0), call.intParam("point", 0));
            case "user/add_favorite":
                return favourite(call.uid(), call.intParam("mid", 0), call.intParam("ac", 0));
            case "user/is_favorites": {
                int mid = call.intParam("id", 0);
                JsonObject d = new JsonObject();
                d.addProperty("is_favorite", isFavourite(call.uid(), mid) ? 1 : 0);
                d.addProperty("id", mid);
                d.addProperty("num", fans(mid));
                return StandInServer.envelope(d);
            }
            case "other/movie_correct":
                return report(call.uid(), call.intParam("mid", 0), call.get("type"));
            case "index/actor":
            case "index/director":
                return StandInServer.envelope(server.data(byPerson(route.endsWith("actor") ? "actors" : "directors",
                        call.get("name"))));
            case "comment/getMovieGifList": { // the comments with a GIF, as the comment area holds them
                JsonObject d = new JsonObject();
                JsonArray data = new JsonArray();
                for (int page = 1; ; page++) {
                    JsonArray some = comments(call, call.intParam("mid", 0), 4, page).getAsJsonArray("data");
                    for (JsonElement c : some) c.getAsJsonObject().remove("isTitle");
                    data.addAll(some);
                    if (some.size() < CommentArea.PAGE) break;
                }
                d.add("data", data);
                return StandInServer.envelope(d);
            }
            default:
                return null;
        }
    }

    JsonObject movie(int id) {
        for (JsonElement e : server.movies) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    /** The movie with its episodes, people, recommendations, trailers and comment block. */
    private JsonElement detail(Call call, boolean tribe) throws IOException {
        JsonObject m = movie(call.intParam("id", 0));
        if (m == null) return StandInServer.error("影片不存在");
        int id = m.get("id").getAsInt();
        int uid = call.uid();
        JsonObject info = info(m, uid);
        JsonObject d = new JsonObject();
        d.add("info", info);
        d.add("play_data", playData(m));
        JsonArray people = new JsonArray();
        for (JsonElement p : info.getAsJsonArray("directorInfo")) {
            JsonObject o = p.getAsJsonObject().deepCopy();
            o.addProperty("isDirector", 1);
            people.add(o);
        }
        people.addAll(info.getAsJsonArray("actorsInfo"));
        d.add("actorsInfo", people);
        List<JsonObject> recommend = StandInServer.filter(server.movies,
                x -> x.get("type").getAsInt() == m.get("type").getAsInt() && x.get("id").getAsInt() != id);
        recommend.sort((a, b) -> b.get("hits").getAsInt() - a.get("hits").getAsInt());
        d.add("recommend", server.infos(recommend.subList(0, Math.min(6, recommend.size()))));
        d.add("trailer", trailers(id));
        JsonObject held = comments(call, id, 1);
        JsonObject comment = new JsonObject();
        comment.add("data", held.get("data"));
        comment.add("hot", held.get("hot"));
        comment.add("last", new JsonArray());
        comment.add("info", held.get("info"));
        d.add("comment", comment);
        info.add("comm_num", held.getAsJsonObject("info").get("comm_num"));
        info.add("comment_num", held.getAsJsonObject("info").get("comm_num"));
        if (tribe) d.add("comment_gif", held.get("gifList"));
        return StandInServer.envelope(d);
    }

    /** The movie as MovieInfo, with the signed-in user's favourite and score, counts and people. */
    JsonObject info(JsonObject m, int uid) {
        int id = m.get("id").getAsInt();
        JsonObject o = server.info(m);
        o.addProperty("status", m.has("status") ? m.get("status").getAsInt() : 1);
        Map<Integer, Integer> scores = points.getOrDefault(id, new HashMap<>());
        double sum = m.get("point").getAsDouble();
        for (int s : scores.values()) sum += s;
        o.addProperty("point", Math.round(sum / (1 + scores.size()) * 10) / 10.0);
        o.addProperty("is_point", scores.containsKey(uid) ? 1 : 0);
        o.addProperty("is_favorite", isFavourite(uid, id) ? 1 : 0);
        o.addProperty("favoriteNum", fans(id));
        o.add("directorInfo", people(m.get("directors").getAsString()));
        o.add("actorsInfo", people(m.get("actors").getAsString()));
        return o;
    }

    private JsonArray people(String names) {
        JsonArray a = new JsonArray();
        for (String n : names.split(",")) {
            if (n.trim().isEmpty()) continue;
            JsonObject p = new JsonObject();
            p.addProperty("name", n.trim());
            p.addProperty("avatar", server.getBase() + "img/p" + Math.abs(n.trim().hashCode()) + ".png");
            a.add(p);
        }
        return a;
    }

    /**
     * The play entries of a movie: a film has its feature and a featurette; a series, animation or
     * variety show has one entry per episode it has (`episode`), a variety entry named by its
     * date. Entry ids are as PlayArea.entryId gives them (movie id × 100 + number).
     */
    static JsonArray playData(JsonObject m) {
        int id = m.get("id").getAsInt();
        int type = m.get("type").getAsInt();
        int count = type == 1 ? 2 : m.get("episode").getAsInt();
        JsonArray a = new JsonArray();
        for (int num = 1; num <= count; num++) {
            JsonObject p = new JsonObject();
            int pid = PlayArea.entryId(m, num);
            p.addProperty("id", pid);
            p.addProperty("pdid", String.valueOf(pid));
            p.addProperty("num", num);
            p.addProperty("source", 1);
            String extra = String.valueOf(num);
            if (type == 1) extra = num == 1 ? "正片" : "花絮";
            if (type == 4) extra = LocalDate.of(m.get("year").getAsInt(), 1, 6).plusWeeks(num - 1) + " 第" + num + "期";
            p.addProperty("extra", extra);
            p.addProperty("play_data", "play/" + pid);
            a.add(p);
        }
        return a;
    }

    private JsonArray trailers(int mid) {
        JsonArray a = new JsonArray();
        for (JsonElement e : server.trailers) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("movie_id").getAsInt() != mid) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", t.get("id").getAsInt());
            o.addProperty("pdid", String.valueOf(t.get("id").getAsInt()));
            o.addProperty("title", t.get("title").getAsString());
            o.addProperty("duration", t.get("duration").getAsString());
            o.addProperty("pic", server.getBase() + "img/t" + t.get("id").getAsInt() + ".png");
            o.addProperty("play_data", server.getBase() + "video/" + mid + ".mp4");
            a.add(o);
        }
        return a;
    }

    /** One page of the movie's comments (c_type 1 all, 4 with a GIF) as the comment area answers them for this user. */
    private JsonObject comments(Call call, int mid, int cType, int page) throws IOException {
        Map<String, String> q = new HashMap<>();
        q.put("target_id", String.valueOf(mid));
        q.put("type", "1");
        q.put("c_type", String.valueOf(cType));
        q.put("page", String.valueOf(page));
        for (Area a : server.areas) {
            if (a instanceof CommentArea) return a.route("comment/getList", new Call(q, call.userParam, server.users))
                    .getAsJsonObject().getAsJsonObject("d");
        }
        throw new IllegalStateException("no comment area");
    }

    private JsonObject comments(Call call, int mid, int cType) throws IOException {
        return comments(call, mid, cType, 1);
    }

    boolean isFavourite(int uid, int mid) {
        return uid != 0 && favourites.getOrDefault(uid, new LinkedHashMap<>()).containsKey(mid);
    }

    /** How many users have the movie among their favourites. */
    int fans(int mid) {
        int n = 0;
        for (Map<Integer, Integer> f : favourites.values()) if (f.containsKey(mid)) n++;
        return n;
    }

    /** ac 1 adds, 2 removes; answers the movie's fan count. */
    private JsonElement favourite(int uid, int mid, int ac) {
        if (uid == 0) return StandInServer.error("请先登录");
        if (movie(mid) == null) return StandInServer.error("影片不存在");
        LinkedHashMap<Integer, Integer> mine = favourites.computeIfAbsent(uid, k -> new LinkedHashMap<>());
        if (ac == 1) {
            if (mine.containsKey(mid)) return StandInServer.error("已经收藏过了");
            mine.put(mid, (int) (System.currentTimeMillis() / 1000));
        } else if (ac == 2) {
            if (mine.remove(mid) == null) return StandInServer.error("没有收藏这部影片");
        } else {
            return StandInServer.error("ac 无效");
        }
        JsonObject d = new JsonObject();
        d.addProperty("num", fans(mid));
        return StandInServer.envelope(d);
    }

    /** One score per user and movie. */
    private JsonElement point(int uid, int mid, int point) {
        if (uid == 0) return StandInServer.error("请先登录");
        if (movie(mid) == null) return StandInServer.error("影片不存在");
        if (point < 1 || point > 10) return StandInServer.error("评分无效");
        Map<Integer, Integer> scores = points.computeIfAbsent(mid, k -> new HashMap<>());
        if (scores.containsKey(uid)) return StandInServer.error("您已经评过分了");
        scores.put(uid, point);
        return StandInServer.envelope(new JsonObject());
    }

    /** The reason codes 1..5, separated by spaces. */
    private JsonElement report(int uid, int mid, String types) {
        if (movie(mid) == null) return StandInServer.error("影片不存在");
        if (types == null || !types.trim().matches("[1-5]( [1-5])*")) return StandInServer.error("请选择问题类型");
        JsonObject r = new JsonObject();
        r.addProperty("uid", uid);
        r.addProperty("mid", mid);
        r.addProperty("type", types.trim());
        reports.add(r);
        return StandInServer.envelope(new JsonObject());
    }

    /** The films whose actors (or directors) name the person. */
    private List<JsonObject> byPerson(String field, String name) {
        String n = name == null ? "" : name.trim();
        return StandInServer.filter(server.movies, m -> {
            for (String p : m.get(field).getAsString().split(",")) if (!n.isEmpty() && p.trim().equals(n)) return true;
            return false;
        });
    }
}

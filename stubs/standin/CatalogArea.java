/*
 * Part of the stand-in for the app's server (see StandInServer): the catalogue: category lists with filters, rankings, guess-you-like, trailers and news, search.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

class CatalogArea implements Area {
    private final StandInServer server;
    /** Year labels of each type's filter (config movie_cate): "其他" (year 0) means a year not listed. */
    private final Map<Integer, List<String>> years = new HashMap<>();
    /** Likings of the accounts (data/likes.json): user id → types and tags recommended to them. */
    private final Map<Integer, JsonObject> likes = new HashMap<>();

    CatalogArea(StandInServer server) throws IOException {
        this.server = server;
        for (JsonElement e : server.read("config.json").getAsJsonObject().getAsJsonArray("movie_cate")) {
            List<String> l = new ArrayList<>();
            for (JsonElement y : e.getAsJsonObject().getAsJsonArray("years")) l.add(y.getAsString());
            years.put(e.getAsJsonObject().get("type").getAsInt(), l);
        }
        for (JsonElement e : server.read("likes.json").getAsJsonArray()) {
            likes.put(e.getAsJsonObject().get("uid").getAsInt(), e.getAsJsonObject());
        }
    }

    @Override
    public JsonElement route(String route, Call call) {
        switch (route) {
            case "list/dy_list":
                return movieList(call);
            case "index/list":
                return rank(call);
            case "other/recommend_movie":
                return recommend(call);
            case "search/index":
                return search(call, false);
            case "search/association":
                return search(call, true);
            case "trailer/list":
                return trailers(call, 1);
            case "news/list":
                return trailers(call, 2);
            case "sp/detail":
                return topicDetail(call.intParam("id", 0));
            default:
                return null;
        }
    }

    /** The catalogue filtered by type, tag, area, year (1 all, 0 other), pinyin, ordered and paged. */
    private JsonElement movieList(Call call) {
        int type = call.intParam("type", 0);
        String tag = text(call, "tag");
        String area = text(call, "area");
        int year = call.intParam("year", 1);
        String py = text(call, "pinyin");
        int order = call.intParam("order", 0);
        int now = Calendar.getInstance().get(Calendar.YEAR);
        List<JsonObject> l = StandInServer.filter(server.movies, m ->
                (type == 0 || m.get("type").getAsInt() == type)
                        && (tag.isEmpty() || ("," + m.get("tag").getAsString() + ",").contains("," + tag + ","))
                        && (area.isEmpty() || m.get("area").getAsString().equals(area))
                        && (year == 1 || (year == 0 ? !listedYear(m) : m.get("year").getAsInt() == year))
                        && (py.isEmpty() || m.get("py").getAsString().equalsIgnoreCase(py))
                        && (order != 100 || m.get("year").getAsInt() > now));
        String key = order == 1 ? "hits" : order == 2 ? "point" : order == 3 ? "hits_week" : null;
        if (key == null) {
            l.sort(Comparator.comparingInt((JsonObject m) -> m.get("year").getAsInt())
                    .thenComparingInt(m -> m.get("id").getAsInt()).reversed());
        } else {
            l.sort(by(key));
        }
        return list(call, l, 30);
    }

    private boolean listedYear(JsonObject m) {
        List<String> l = years.get(m.get("type").getAsInt());
        return l != null && l.contains(m.get("year").getAsString());
    }

    /** A ranking of one type (0 all) by the hits of the period asked: order 1 week, 2 month, 3 all time. */
    private JsonElement rank(Call call) {
        int type = call.intParam("type", 0);
        int order = call.intParam("order", 3);
        String key = order == 1 ? "hits_week" : order == 2 ? "hits_month" : "hits";
        List<JsonObject> l = StandInServer.filter(server.movies, m -> type == 0 || m.get("type").getAsInt() == type);
        l.sort(by(key));
        return list(call, l, 30);
    }

    /**
     * Guess-you-like. Nobody signed in: s=-1. A signed-in user gets the movies of the types and tags
     * they like (data/likes.json), best score first; with no likings, the whole catalogue by score.
     */
    private JsonElement recommend(Call call) {
        int uid = call.uid();
        if (uid == 0) {
            JsonObject o = StandInServer.error("请先登录");
            o.addProperty("s", -1);
            return o;
        }
        JsonObject like = likes.get(uid);
        List<JsonObject> l = StandInServer.filter(server.movies, m -> like == null
                || like.getAsJsonArray("types").contains(m.get("type"))
                || like.getAsJsonArray("tags").contains(m.get("tag")));
        l.sort(by("point"));
        return list(call, l, 50);
    }

    /**
     * Titles whose name (or, for the full search, actors or directors) holds q, of the type asked
     * (0 all), most watched first; suggestions give the first ten names only.
     */
    private JsonElement search(Call call, boolean suggest) {
        String q = text(call, "q");
        int type = call.intParam("type", 0);
        Predicate<JsonObject> match = m -> m.get("name").getAsString().contains(q) || !suggest
                && (m.get("actors").getAsString().contains(q) || m.get("directors").getAsString().contains(q));
        List<JsonObject> l = StandInServer.filter(server.movies, m -> !q.isEmpty() && match.test(m)
                && (type == 0 || m.get("type").getAsInt() == type));
        l.sort(by("hits"));
        if (suggest) l = l.subList(0, Math.min(10, l.size()));
        String fields = call.get("fields");
        JsonArray a = new JsonArray();
        for (JsonObject m : l) {
            JsonObject info = server.info(m);
            if (fields != null && !fields.isEmpty() && !fields.startsWith("+")) {
                JsonObject only = new JsonObject();
                for (String f : fields.split(",")) if (info.has(f.trim())) only.add(f.trim(), info.get(f.trim()));
                info = only;
            }
            a.add(info);
        }
        return StandInServer.envelope(StandInServer.data(a));
    }

    /**
     * Trailers (kind 1) or news (kind 2) about movies of the type asked (0 all), order 1 newest,
     * 2 most watched, paged.
     */
    private JsonElement trailers(Call call, int kind) {
        int type = call.intParam("type", 0);
        int order = call.intParam("order", 1);
        Map<Integer, JsonObject> byId = new HashMap<>();
        for (JsonObject m : StandInServer.filter(server.movies, m -> true)) byId.put(m.get("id").getAsInt(), m);
        List<JsonObject> l = StandInServer.filter(server.trailers, t -> t.get("type").getAsInt() == kind
                && (type == 0 || byId.get(t.get("movie_id").getAsInt()).get("type").getAsInt() == type));
        l.sort(by(order == 2 ? "hits" : "id"));
        JsonArray a = new JsonArray();
        for (JsonObject t : paged(call, l, 6)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", t.get("id").getAsInt());
            o.addProperty("pdid", String.valueOf(t.get("id").getAsInt()));
            o.addProperty("title", t.get("title").getAsString());
            o.addProperty("duration", t.get("duration").getAsString());
            o.addProperty("pic", server.getBase() + "img/t" + t.get("id").getAsInt() + ".png");
            o.addProperty("play_data", server.getBase() + "video/" + t.get("movie_id").getAsInt() + ".mp4");
            a.add(o);
        }
        return StandInServer.envelope(StandInServer.data(a));
    }

    /** A topic with its movies; their pictures are animated GIFs (served by file below), movie_id names the movie. */
    private JsonElement topicDetail(int id) {
        for (JsonObject t : StandInServer.filter(server.topics, t -> t.get("id").getAsInt() == id)) {
            JsonObject d = server.topicItem(t);
            JsonArray a = new JsonArray();
            for (JsonObject m : server.moviesOf(t)) {
                JsonObject info = server.info(m);
                info.addProperty("movie_id", m.get("id").getAsInt());
                info.addProperty("pic", server.getBase() + "img/g" + m.get("id").getAsInt() + ".gif");
                a.add(info);
            }
            d.add("data", a);
            return StandInServer.envelope(d);
        }
        return StandInServer.error("专题不存在");
    }

    /** The topic pictures: a two-frame GIF whose colours follow its name. */
    @Override
    public boolean file(HttpExchange ex, String path, Call call) throws IOException {
        if (!path.matches("/img/g\\d+\\.gif")) return false;
        ImageWriter w = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
            w.setOutput(ios);
            w.prepareWriteSequence(null);
            for (int frame = 0; frame < 2; frame++) {
                BufferedImage img = new BufferedImage(90, 60, BufferedImage.TYPE_BYTE_INDEXED);
                Color c = Color.getHSBColor(((path.hashCode() + frame * 64) & 0xff) / 255f, 0.5f, 0.8f);
                for (int y = 0; y < img.getHeight(); y++) {
                    for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, c.getRGB());
                }
                w.writeToSequence(new IIOImage(img, null, null), null);
            }
            w.endWriteSequence();
        }
        StandInServer.send(ex, 200, "image/gif", out.toByteArray());
        return true;
    }

    private JsonElement list(Call call, List<JsonObject> l, int size) {
        return StandInServer.envelope(server.data(paged(call, l, size)));
    }

    private static List<JsonObject> paged(Call call, List<JsonObject> l, int size) {
        return StandInServer.page(l, call.q, call.intParam("pagesize", size));
    }

    private static Comparator<JsonObject> by(String key) {
        return Comparator.comparingDouble((JsonObject m) -> m.get(key).getAsDouble()).reversed();
    }

    private static String text(Call call, String k) {
        String v = call.get(k);
        return v == null ? "" : v.trim();
    }
}

/*
 * Stand-in for the app's server, which can't be had here: a small working replacement on the JDK's
 * com.sun.net.httpserver. It answers the app's `index.php?c=…&a=…` calls on 127.0.0.1 at the port the
 * app's setting names (src/main/res/values/server.xml), computing each answer from the plain JSON
 * files in stubs/standin/data and the request (ids, paging, filters). The dynamic config it serves
 * points every URL group back at this server; files uploaded to it are kept in a temporary folder and
 * served back. Run: see README ("Start the app").
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class StandInServer {

    /** Movie type codes the app uses: 1 film, 2 TV series, 3 animation, 4 variety. */
    static final Map<String, Integer> CATE_TYPES = new HashMap<>();
    static {
        CATE_TYPES.put("dianying", 1);
        CATE_TYPES.put("dianshiju", 2);
        CATE_TYPES.put("dongman", 3);
        CATE_TYPES.put("zongyi", 4);
    }

    final File dataDir;
    private final HttpServer http;
    private final String base;
    final JsonArray movies;
    final JsonArray topics;
    final JsonArray trailers;
    final File uploads;
    /** The areas that answer the calls this class does not; each keeps its own state for the run. */
    final UserArea users;
    final List<Area> areas;

    public StandInServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        movies = read("movies.json").getAsJsonArray();
        topics = read("topics.json").getAsJsonArray();
        trailers = read("trailers.json").getAsJsonArray();
        uploads = Files.createTempDirectory("standin-uploads").toFile();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.createContext("/", this::handle);
        users = new UserArea(this);
        areas = Arrays.asList(users, new CatalogArea(this), new MovieArea(this), new FavHistoryArea(this),
                new CommentArea(this), new PlayArea(this), new MiscArea(this), new ParserArea(this));
    }

    /** The port named by the app's setting `server_base_url` in src/main/res/values/server.xml. */
    public static int configuredPort(File projectDir) throws IOException {
        String xml = new String(Files.readAllBytes(new File(projectDir, "src/main/res/values/server.xml").toPath()),
                StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("http://127\\.0\\.0\\.1:(\\d+)/").matcher(xml);
        if (!m.find()) throw new IOException("no 127.0.0.1 port in server.xml");
        return Integer.parseInt(m.group(1));
    }

    /** Starts on the configured port with the data beside this file; projectDir is the repo root. */
    public static StandInServer startDefault(File projectDir) throws IOException {
        StandInServer s = new StandInServer(configuredPort(projectDir), new File(projectDir, "stubs/standin/data"));
        s.start();
        return s;
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public String getBase() {
        return base;
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = startDefault(new File(args.length > 0 ? args[0] : "."));
        System.out.println("stand-in server on " + s.getBase());
    }

    JsonElement read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                json(ex, upload(type, readAll(ex.getRequestBody())));
                return;
            }
            if ("POST".equals(ex.getRequestMethod())) {
                q.putAll(params(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            }
            Call call = new Call(q, ex.getRequestHeaders().getFirst("user_param"), users);
            for (Area a : areas) {
                if (a.file(ex, path, call)) return;
            }
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", image(path));
                return;
            }
            if (path.startsWith("/uploads/")) {
                File f = new File(uploads, path.substring("/uploads/".length()));
                if (f.isFile() && f.getCanonicalPath().startsWith(uploads.getCanonicalPath())) {
                    send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
                } else {
                    send(ex, 404, "text/plain", new byte[0]);
                }
                return;
            }
            if (path.startsWith("/static_cahce/index/")) {
                json(ex, envelope(news(path.endsWith("index_news.txt") ? 2 : 1)));
                return;
            }
            String route = q.get("c") + "/" + q.get("a");
            JsonElement answer = route(route, call);
            if (answer == null) {
                json(ex, error("未知接口 " + route));
            } else {
                json(ex, answer);
            }
        } catch (RuntimeException e) {
            json(ex, error(String.valueOf(e.getMessage())));
        }
    }

    /** Answers one call; null when the route is unknown. */
    JsonElement route(String route, Call call) throws IOException {
        Map<String, String> q = call.q;
        switch (route) {
            case "config/index":
                return JsonParser.parseString(read("config.json").toString().replace("{base}", base));
            case "search/hot":
                return hot();
            case "index/index":
                return envelope(homeIndex());
            case "index/listIndex":
                return envelope(listIndex(q.get("cate")));
            case "sp/hot":
                return envelope(data(topicItems(sorted(topics, "hits").subList(0, Math.min(3, topics.size())))));
            case "sp/list":
                return envelope(data(topicItems(page(topicsOfType(intParam(q, "type", 0)), q, 10))));
            default:
                for (Area a : areas) {
                    JsonElement answer = a.route(route, call);
                    if (answer != null) return answer;
                }
                return null;
        }
    }

    // ---------------------------------------------------------------- answers

    private JsonObject hot() {
        JsonObject o = new JsonObject();
        o.add("data", infos(sorted(movies, "hits").subList(0, 10)));
        o.add("movie", infos(rank(1, 0)));
        o.add("dianshiju", infos(rank(2, 0)));
        o.add("dongman", infos(rank(3, 0)));
        o.add("zongyi", infos(rank(4, 0)));
        return o;
    }

    private JsonObject homeIndex() {
        JsonObject d = new JsonObject();
        d.add("top", infos(filter(movies, m -> m.get("top").getAsInt() == 1)));
        d.add("hot", infos(sorted(movies, "hits").subList(0, 12)));
        d.add("movie", infos(ofType(1)));
        d.add("teleplay", infos(ofType(2)));
        d.add("anime", infos(ofType(3)));
        d.add("variety", infos(ofType(4)));
        d.add("sp_movie", topicItems(topicsOfType(1)));
        d.add("sp_tv", topicItems(topicsOfType(2)));
        d.add("sp_anime", topicItems(topicsOfType(3)));
        d.add("sp_hot", topicItems(sorted(topics, "hits").subList(0, 2)));
        return d;
    }

    /** A category landing page: banner, one row per tag, top six by hits; for "sp" the topics. */
    private JsonObject listIndex(String cate) {
        JsonObject d = new JsonObject();
        if ("sp".equals(cate)) {
            d.add("top", infos(filter(movies, m -> m.get("top").getAsInt() == 1)));
            d.add("dianying", spRow(1));
            d.add("dianshiju", spRow(2));
            d.add("dongman", spRow(3));
            return d;
        }
        Integer type = CATE_TYPES.get(cate);
        if (type == null) throw new IllegalArgumentException("cate 无效: " + cate);
        List<JsonObject> ofType = ofType(type);
        d.add("top", infos(ofType.subList(0, 3)));
        JsonArray body = new JsonArray();
        body.add(infos(ofType.subList(0, 3)));
        body.add(infos(ofType.subList(3, ofType.size())));
        d.add("body", body);
        d.add("rank", infos(rank(type, 0)));
        List<JsonObject> sp = topicsOfType(type);
        if (!sp.isEmpty()) d.add("sp", spOf(sp.get(0)));
        return d;
    }

    private JsonObject spRow(int type) {
        List<JsonObject> sp = topicsOfType(type);
        return sp.isEmpty() ? null : spOf(sp.get(0));
    }

    private JsonObject spOf(JsonObject topic) {
        JsonObject o = new JsonObject();
        o.add("sp", topicItem(topic));
        o.add("detail", infos(moviesOf(topic)));
        return o;
    }

    private JsonObject news(int type) {
        JsonArray list = new JsonArray();
        for (JsonElement e : trailers) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("type").getAsInt() != type) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", t.get("id").getAsInt());
            o.addProperty("title", t.get("title").getAsString());
            o.addProperty("duration", t.get("duration").getAsString());
            o.addProperty("pic", base + "img/t" + t.get("id").getAsInt() + ".png");
            o.addProperty("play_data", base + "video/" + t.get("movie_id").getAsInt() + ".mp4");
            list.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("data", list);
        return d;
    }

    /**
     * A multipart upload (parts file, dir, name): the file is kept under the uploads folder and the
     * answer gives the URL it is served at.
     */
    JsonObject upload(String contentType, byte[] body) throws IOException {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        byte[] file = null;
        for (String part : text.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, head));
            if (!name.find()) continue;
            String value = part.substring(head + 4, part.length() - 2); // drop the CRLF before the boundary
            if ("file".equals(name.group(1))) {
                file = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        String fileName = new File(fields.getOrDefault("name", "")).getName();
        if (file == null || fileName.isEmpty()) return error("没有上传文件");
        String dir = fields.getOrDefault("dir", "").replaceAll("[^A-Za-z0-9_-]", "");
        File target = new File(new File(uploads, dir), fileName);
        target.getParentFile().mkdirs();
        Files.write(target.toPath(), file);
        JsonObject d = new JsonObject();
        d.addProperty("url", base + "uploads/" + (dir.isEmpty() ? "" : dir + "/") + fileName);
        return envelope(d);
    }

    // ---------------------------------------------------------------- shaping

    /** A movie as the app's MovieInfo reads it. */
    JsonObject info(JsonObject m) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "name", "type", "tag", "year", "episode", "is_end", "actors", "directors",
                "description", "mark", "point"}) {
            o.add(k, m.get(k));
        }
        o.addProperty("pic", base + "img/m" + m.get("id").getAsInt() + ".png");
        return o;
    }

    JsonArray infos(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject m : list) a.add(info(m));
        return a;
    }

    JsonObject topicItem(JsonObject t) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.get("id").getAsInt());
        o.addProperty("name", t.get("name").getAsString());
        o.addProperty("type", t.get("type").getAsInt());
        o.addProperty("pic", base + "img/s" + t.get("id").getAsInt() + ".png");
        o.addProperty("movie_num", t.get("movies").getAsJsonArray().size());
        o.addProperty("view", t.get("hits").getAsInt());
        o.addProperty("time", t.get("time").getAsInt());
        o.addProperty("content", t.get("content").getAsString());
        return o;
    }

    JsonArray topicItems(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject t : list) a.add(topicItem(t));
        return a;
    }

    List<JsonObject> moviesOf(JsonObject topic) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement id : topic.get("movies").getAsJsonArray()) {
            out.addAll(filter(movies, m -> m.get("id").getAsInt() == id.getAsInt()));
        }
        return out;
    }

    List<JsonObject> ofType(int type) {
        return filter(movies, m -> m.get("type").getAsInt() == type);
    }

    List<JsonObject> topicsOfType(int type) {
        return filter(topics, t -> type == 0 || t.get("type").getAsInt() == type);
    }

    /** Top six of a type (0 = all) by hits, or by score when order is 1. */
    List<JsonObject> rank(int type, int order) {
        List<JsonObject> l = sorted(movies, order == 1 ? "point" : "hits");
        l = l.stream().filter(m -> type == 0 || m.get("type").getAsInt() == type).collect(Collectors.toList());
        return l.subList(0, Math.min(6, l.size()));
    }

    static List<JsonObject> filter(JsonArray a, java.util.function.Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) if (p.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        return out;
    }

    static List<JsonObject> sorted(JsonArray a, String key) {
        List<JsonObject> l = filter(a, x -> true);
        l.sort(Comparator.comparingDouble((JsonObject m) -> m.get(key).getAsDouble()).reversed());
        return l;
    }

    static <T> List<T> page(List<T> l, Map<String, String> q, int size) {
        int page = Math.max(1, intParam(q, "page", 1));
        int from = Math.min(l.size(), (page - 1) * size);
        return l.subList(from, Math.min(l.size(), from + size));
    }

    static int intParam(Map<String, String> q, String k, int def) {
        String v = q.get(k);
        if (v == null || v.isEmpty()) return def;
        return Integer.parseInt(v.trim());
    }

    static JsonObject data(JsonArray list) {
        JsonObject d = new JsonObject();
        d.add("data", list);
        return d;
    }

    JsonObject data(List<JsonObject> list) {
        return data(infos(list));
    }

    static JsonObject envelope(JsonElement d) {
        JsonObject o = new JsonObject();
        o.addProperty("s", 1);
        o.addProperty("err_str", "");
        o.add("d", d);
        return o;
    }

    static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("s", 0);
        o.addProperty("err_str", message);
        return o;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    static Map<String, String> params(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            if (i <= 0) continue;
            q.put(URLDecoder.decode(p.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    /** A solid placeholder picture whose colour follows its name, so posters tell apart. */
    static byte[] image(String path) throws IOException {
        BufferedImage img = new BufferedImage(90, 120, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, c.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) != -1; ) out.write(b, 0, n);
        return out.toByteArray();
    }

    static void json(HttpExchange ex, JsonElement body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        ex.getResponseHeaders().set("Date", f.format(new Date()));
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}

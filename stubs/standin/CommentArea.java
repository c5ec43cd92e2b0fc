/*
 * Part of the stand-in for the app's server (see StandInServer): comments, likes, the user's GIFs and picture uploads.
 * Seeded from data/comments.json (comments, their extra authors, the users' GIFs) and kept for the run: new
 * comments and replies, likes (one per user) and deletes (by the author only) change what later calls answer.
 * A reply's `commid` is the comment it answers; its thread is the top comment that chain leads to.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

class CommentArea implements Area {
    /** Comments from this many likes up count as hot. */
    static final int HOT_UP = 5;
    static final int PAGE = 10;
    private final StandInServer server;
    private final List<JsonObject> comments = new ArrayList<>();
    private final List<JsonObject> gifs = new ArrayList<>();
    /** Commenters that are not accounts, by id. */
    private final Map<Integer, JsonObject> people = new HashMap<>();

    CommentArea(StandInServer server) throws IOException {
        this.server = server;
        JsonObject data = server.read("comments.json").getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("people")) people.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("comments")) comments.add(e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("gifs")) gifs.add(e.getAsJsonObject());
    }

    @Override
    public JsonElement route(String route, Call call) throws IOException {
        switch (route) {
            case "comment/getList":
                return list(call);
            case "comment/get_comment_by_movieid":
                return byCursor(call, c -> c.get("target_id").getAsInt() == call.intParam("mid", 0) && root(c) == c);
            case "comment/add":
                return add(call, call.intParam("type", 1), call.intParam("target_id", 0), call.intParam("commid", 0),
                        call.get("title"), call.get("content"), call.get("pics"));
            case "comment/comment_add":
                return add(call, 1, call.intParam("mid", 0), call.intParam("commid", 0), "", call.get("msg"), null);
            case "comment/item":
                return item(call);
            case "comment/comment_praise":
                return praise(call);
            case "comment/delete":
                return delete(call);
            case "comment/get_send_comment":
                return byCursor(call, c -> c.get("uid").getAsInt() == call.uid());
            case "comment/get_reply_comment":
                return repliesTo(call);
            case "comment/getUserGif":
                return userGifs(call);
            case "comment/addGif":
                return addGif(call);
            case "comment/uploadGif":
                return upload(call.get("img"));
            default:
                return null;
        }
    }

    /** The seeded GIFs (cgif/NAME.gif, optionally with an `@…` size suffix): a small GIF whose colour follows the name. */
    @Override
    public boolean file(HttpExchange ex, String path, Call call) throws IOException {
        if (!path.startsWith("/cgif/")) return false;
        String name = path.substring(6).replaceAll("@.*", "");
        BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
        for (int y = 0; y < 90; y++) for (int x = 0; x < 160; x++) img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "gif", out);
        StandInServer.send(ex, 200, "image/gif", out.toByteArray());
        return true;
    }

    // ---------------------------------------------------------------- lists

    /**
     * A movie's top comments by c_type: 1 the hot ones then the newest (first page), 2 newest, 3 with
     * pictures, 4 with a GIF; `hot` all hot ones; counts of picture and GIF comments; the GIF strip.
     */
    private JsonElement list(Call call) {
        int mid = call.intParam("target_id", 0), type = call.intParam("type", 1), cType = call.intParam("c_type", 1);
        int page = Math.max(1, call.intParam("page", 1)), uid = call.uid();
        List<JsonObject> all = select(c -> c.get("target_id").getAsInt() == mid && c.get("type").getAsInt() == type && root(c) == c);
        List<JsonObject> hot = all.stream().filter(c -> up(c) >= HOT_UP)
                .sorted(Comparator.comparingInt(this::up).reversed()).collect(Collectors.toList());
        List<JsonObject> newest = new ArrayList<>(all);
        newest.sort(Comparator.comparingInt((JsonObject c) -> c.get("time").getAsInt()).thenComparingInt(this::id).reversed());
        if (cType == 3) newest.removeIf(c -> !hasPics(c, 0));
        if (cType == 4) newest.removeIf(c -> !hasPics(c, 1));
        JsonArray data = new JsonArray();
        if (cType == 1 && page == 1 && !hot.isEmpty()) {
            List<JsonObject> top = hot.subList(0, Math.min(3, hot.size()));
            for (JsonObject c : top) {
                JsonObject v = view(c, uid, false);
                if (c == top.get(0)) v.addProperty("isTitle", 2);
                if (c == top.get(top.size() - 1)) v.addProperty("isMoreHot", hot.size());
                data.add(v);
            }
        }
        List<JsonObject> shown = StandInServer.page(newest, call.q, PAGE);
        for (JsonObject c : shown) {
            JsonObject v = view(c, uid, false);
            if (page == 1 && c == shown.get(0)) v.addProperty("isTitle", 1);
            data.add(v);
        }
        JsonObject d = new JsonObject();
        d.add("data", data);
        d.add("hot", views(hot, uid));
        d.addProperty("picNum", all.stream().filter(c -> hasPics(c, 0)).count());
        d.addProperty("gifNum", all.stream().filter(c -> hasPics(c, 1)).count());
        JsonArray gifList = new JsonArray();
        for (JsonObject c : all) if (hasPics(c, 1)) gifList.add(view(c, uid, false).getAsJsonArray("pics").get(0));
        d.add("gifList", gifList);
        JsonObject info = new JsonObject();
        info.addProperty("comm_num", all.size());
        JsonObject movie = movie(mid);
        if (movie != null) {
            // the user's favourite and score are the movie area's
            for (Area a : server.areas) {
                if (!(a instanceof MovieArea)) continue;
                JsonObject m = ((MovieArea) a).info(movie, uid);
                for (String k : new String[]{"point", "is_point", "is_favorite"}) info.add(k, m.get(k));
            }
        }
        d.add("info", info);
        return StandInServer.envelope(d);
    }

    /** The user's sent comments and a thread's: newest first, older than the `maxid` cursor (0 = from the newest), ten at a time. */
    private JsonElement byCursor(Call call, Predicate<JsonObject> which) {
        int maxid = call.intParam("maxid", 0), size = call.intParam("pagesize", PAGE);
        List<JsonObject> l = select(c -> which.test(c) && (maxid == 0 || id(c) < maxid));
        l.sort(Comparator.comparingInt(this::id).reversed());
        return StandInServer.envelope(StandInServer.data(views(l.subList(0, Math.min(size, l.size())), call.uid())));
    }

    /** Replies to the signed-in user's comments by others, newest first, by page; each quotes the comment it answers. */
    private JsonElement repliesTo(Call call) {
        int uid = call.uid();
        if (uid == 0) return StandInServer.error("请先登录");
        List<JsonObject> l = select(c -> parent(c) != null && parent(c).get("uid").getAsInt() == uid && c.get("uid").getAsInt() != uid);
        l.sort(Comparator.comparingInt(this::id).reversed());
        JsonArray a = new JsonArray();
        for (JsonObject c : StandInServer.page(l, call.q, PAGE)) a.add(view(c, uid, true));
        return StandInServer.envelope(StandInServer.data(a));
    }

    /** A top comment (asked by its id or a reply's) and its thread's replies, oldest first, by page. */
    private JsonElement item(Call call) {
        JsonObject c = find(call.intParam("id", 0));
        if (c == null) return StandInServer.error("评论不存在");
        JsonObject top = root(c);
        List<JsonObject> replies = select(r -> r != top && root(r) == top);
        JsonObject d = new JsonObject();
        d.add("topComment", view(top, call.uid(), false));
        JsonArray a = new JsonArray();
        for (JsonObject r : StandInServer.page(replies, call.q, PAGE)) a.add(view(r, call.uid(), parent(r) != top));
        d.add("list", a);
        return StandInServer.envelope(d);
    }

    // ---------------------------------------------------------------- changes

    /** A comment or, with commid, a reply by the signed-in user; pics is the app's JSON array. */
    private JsonElement add(Call call, int type, int target, int commid, String title, String content, String pics) {
        int uid = call.uid();
        if (uid == 0) return StandInServer.error("请先登录");
        if (content == null || content.trim().isEmpty()) return StandInServer.error("请输入内容");
        if (commid != 0 && find(commid) == null) return StandInServer.error("评论不存在");
        if (commid == 0 && movie(target) == null) return StandInServer.error("影片不存在");
        JsonObject c = new JsonObject();
        c.addProperty("id", comments.stream().mapToInt(this::id).max().orElse(0) + 1);
        c.addProperty("uid", uid);
        c.addProperty("type", type);
        c.addProperty("target_id", commid != 0 ? find(commid).get("target_id").getAsInt() : target);
        c.addProperty("commid", commid);
        c.addProperty("time", System.currentTimeMillis() / 1000);
        c.addProperty("up", 0);
        c.add("likers", new JsonArray());
        c.addProperty("title", title == null ? "" : title.trim());
        c.addProperty("content", content.trim());
        JsonArray p = new JsonArray();
        if (pics != null && !pics.isEmpty()) {
            for (JsonElement e : JsonParser.parseString(pics).getAsJsonArray()) {
                JsonObject pic = e.getAsJsonObject();
                pic.addProperty("url", pic.get("url").getAsString().replace(server.getBase(), ""));
                p.add(pic);
            }
        }
        c.add("pics", p);
        comments.add(c);
        JsonObject d = new JsonObject();
        d.addProperty("commid", id(c));
        return StandInServer.envelope(d);
    }

    /** One like per user; a second answers status -1 and counts nothing. */
    private JsonElement praise(Call call) {
        int uid = call.uid();
        if (uid == 0) return StandInServer.error("请先登录");
        JsonObject c = find(call.intParam("id", 0));
        if (c == null) return StandInServer.error("评论不存在");
        JsonObject d = new JsonObject();
        JsonArray likers = c.getAsJsonArray("likers");
        if (likers.contains(JsonParser.parseString(String.valueOf(uid)))) {
            d.addProperty("status", -1);
        } else {
            likers.add(uid);
            d.addProperty("status", 1);
        }
        return StandInServer.envelope(d);
    }

    /** The author removes a comment, with the replies under it. */
    private JsonElement delete(Call call) {
        JsonObject c = find(call.intParam("id", 0));
        if (c == null) return StandInServer.error("评论不存在");
        if (call.uid() == 0 || c.get("uid").getAsInt() != call.uid()) return StandInServer.error("只能删除自己的评论");
        List<JsonObject> gone = select(r -> under(r, c));
        comments.removeAll(gone);
        return StandInServer.envelope(new JsonObject());
    }

    /** The signed-in user's GIFs, those from movie `mid` first, then newest, six a page. */
    private JsonElement userGifs(Call call) {
        int uid = call.uid(), mid = call.intParam("mid", 0);
        if (uid == 0) return StandInServer.error("请先登录");
        List<JsonObject> l = gifs.stream().filter(g -> g.get("uid").getAsInt() == uid).collect(Collectors.toList());
        l.sort(Comparator.comparing((JsonObject g) -> g.get("mid").getAsInt() != mid)
                .thenComparing(Comparator.comparingInt(this::id).reversed()));
        JsonArray a = new JsonArray();
        for (JsonObject g : StandInServer.page(l, call.q, 6)) a.add(pic(g, id(g)));
        return StandInServer.envelope(StandInServer.data(a));
    }

    /** Keeps a GIF the user made for their list. */
    private JsonElement addGif(Call call) {
        if (call.uid() == 0) return StandInServer.error("请先登录");
        JsonObject g = new JsonObject();
        g.addProperty("id", gifs.stream().mapToInt(this::id).max().orElse(0) + 1);
        g.addProperty("uid", call.uid());
        g.addProperty("mid", call.intParam("mid", 0));
        g.addProperty("url", String.valueOf(call.get("url")).replace(server.getBase(), ""));
        for (String k : new String[]{"width", "height", "isgif", "duration"}) g.addProperty(k, call.intParam(k, 0));
        g.addProperty("extr", call.get("extr"));
        gifs.add(g);
        return StandInServer.envelope(new JsonObject());
    }

    /** A base64 picture, kept in the server's uploads folder and served back under /uploads/comment/. */
    private JsonElement upload(String img) throws IOException {
        if (img == null || img.isEmpty()) return StandInServer.error("没有图片");
        byte[] bytes = Base64.getMimeDecoder().decode(img.replaceAll("^data:[^,]*,", ""));
        String ext = bytes.length > 3 && bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F' ? ".gif"
                : bytes.length > 1 && (bytes[0] & 0xff) == 0x89 ? ".png" : ".jpg";
        File dir = new File(server.uploads, "comment");
        dir.mkdirs();
        String name = UUID.randomUUID().toString().replace("-", "") + ext;
        Files.write(new File(dir, name).toPath(), bytes);
        JsonObject d = new JsonObject();
        d.addProperty("url", server.getBase() + "uploads/comment/" + name);
        return StandInServer.envelope(d);
    }

    // ---------------------------------------------------------------- shaping

    /** A comment as MovieCommentInfo reads it, for user uid; quote adds the comment it answers. */
    private JsonObject view(JsonObject c, int uid, boolean quote) {
        JsonObject o = new JsonObject();
        JsonObject top = root(c);
        o.addProperty("id", id(c));
        o.addProperty("dataid", top == c ? 0 : id(top));
        o.addProperty("uid", c.get("uid").getAsInt());
        o.addProperty("type", c.get("type").getAsInt());
        o.addProperty("target_id", c.get("target_id").getAsInt());
        JsonObject movie = movie(c.get("target_id").getAsInt());
        o.addProperty("target_name", movie == null ? "" : movie.get("name").getAsString());
        o.addProperty("com_num", top == c ? select(r -> r != c && root(r) == c).size() : 0);
        o.addProperty("is_praise", c.getAsJsonArray("likers").contains(JsonParser.parseString(String.valueOf(uid))) ? 1 : 0);
        o.addProperty("is_good", c.has("is_good") ? c.get("is_good").getAsInt() : 0);
        o.addProperty("time", c.get("time").getAsInt());
        o.addProperty("up", up(c));
        o.addProperty("title", c.get("title").getAsString());
        o.addProperty("content", c.get("content").getAsString());
        JsonObject author = author(c.get("uid").getAsInt());
        o.addProperty("nickname", author.get("nickname").getAsString());
        o.addProperty("avatar", server.getBase() + author.get("avatar").getAsString());
        o.addProperty("level", author.get("level").getAsInt());
        JsonArray pics = new JsonArray();
        int n = 0;
        for (JsonElement e : c.getAsJsonArray("pics")) pics.add(pic(e.getAsJsonObject(), ++n));
        o.add("pics", pics);
        if (quote && parent(c) != null) o.add("reply_content", view(parent(c), uid, false));
        return o;
    }

    private JsonArray views(List<JsonObject> l, int uid) {
        JsonArray a = new JsonArray();
        for (JsonObject c : l) a.add(view(c, uid, false));
        return a;
    }

    /** A picture as ImagePath reads it; stored URLs are relative to the server. */
    private JsonObject pic(JsonObject p, int id) {
        JsonObject o = new JsonObject();
        String url = p.get("url").getAsString();
        o.addProperty("id", id);
        o.addProperty("url", url.startsWith("http") ? url : server.getBase() + url);
        o.addProperty("isHttp", 1);
        int isgif = p.has("isgif") ? p.get("isgif").getAsInt() : url.endsWith(".gif") ? 1 : 0;
        o.addProperty("isgif", isgif);
        o.addProperty("type", isgif == 1 ? 2 : 1);
        for (String k : new String[]{"width", "height", "duration"}) o.addProperty(k, p.has(k) ? p.get(k).getAsInt() : 0);
        o.addProperty("extr", p.has("extr") && !p.get("extr").isJsonNull() ? p.get("extr").getAsString() : "");
        return o;
    }

    private JsonObject author(int uid) {
        JsonObject u = server.users.accounts.get(uid);
        return u != null ? u : people.getOrDefault(uid, people.values().iterator().next());
    }

    // ---------------------------------------------------------------- lookups

    private List<JsonObject> select(Predicate<JsonObject> p) {
        return comments.stream().filter(p).collect(Collectors.toList());
    }

    private JsonObject find(int id) {
        for (JsonObject c : comments) if (id(c) == id) return c;
        return null;
    }

    private JsonObject parent(JsonObject c) {
        int commid = c.get("commid").getAsInt();
        return commid == 0 ? null : find(commid);
    }

    /** The top comment of c's thread (c itself for a top comment). */
    private JsonObject root(JsonObject c) {
        JsonObject p = parent(c);
        return p == null ? c : root(p);
    }

    /** c is top, or answers (directly or through other replies) top. */
    private boolean under(JsonObject c, JsonObject top) {
        for (JsonObject x = c; x != null; x = parent(x)) if (x == top) return true;
        return false;
    }

    /** c has pictures: still ones (gif 0) or a GIF (gif 1). */
    private static boolean hasPics(JsonObject c, int gif) {
        for (JsonElement e : c.getAsJsonArray("pics")) {
            JsonObject p = e.getAsJsonObject();
            int isgif = p.has("isgif") ? p.get("isgif").getAsInt() : 0;
            if (isgif == gif) return true;
        }
        return false;
    }

    private int id(JsonObject c) {
        return c.get("id").getAsInt();
    }

    private int up(JsonObject c) {
        return c.get("up").getAsInt() + c.getAsJsonArray("likers").size();
    }

    private JsonObject movie(int id) {
        for (JsonElement e : server.movies) if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }
}

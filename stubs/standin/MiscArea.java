/*
 * Part of the stand-in for the app's server (see StandInServer): levels and growth, messages
 * (update messages for the user's favourites, announcements), feedback
 * and the service chat, the app's version file (force_up.txt) and the update it names.
 * Seeded from data/misc.json and data/force_up.txt; what the calls add (chat messages, growth,
 * feedback) is kept for the run.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MiscArea implements Area {
    /** The service side's user id in the chat. */
    static final int SERVICE_UID = 10000;
    private final StandInServer server;
    private final JsonObject data;
    /** Service chat messages by user id (0 = signed out), oldest first. */
    private final Map<Integer, List<JsonObject>> chats = new HashMap<>();
    /** Growth records, oldest first (each with its uid). */
    private final List<JsonObject> growth = new ArrayList<>();
    /** Feedback received. */
    final List<JsonObject> feedback = new ArrayList<>();
    private int nextId = 1000;

    MiscArea(StandInServer server) throws IOException {
        this.server = server;
        data = server.read("misc.json").getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("chat")) {
            JsonObject m = e.getAsJsonObject();
            int uid = m.get("uid").getAsInt();
            chat(uid).add(message(m.get("fromuid").getAsInt(), m.get("time").getAsInt(), m.get("msg").getAsJsonObject()));
        }
        // seeded records are dated back from today by their "days_ago"
        long now = System.currentTimeMillis() / 1000;
        for (JsonElement e : data.getAsJsonArray("growth")) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            r.addProperty("id", ++nextId);
            r.addProperty("at", now - r.remove("days_ago").getAsLong() * 86400 - 600);
            r.addProperty("seeded", true); // already in the account's growth
            growth.add(r);
        }
    }

    @Override
    public JsonElement route(String route, Call call) throws IOException {
        switch (route) {
            case "serviceChat/get":
                return chatPage(call);
            case "serviceChat/add":
                return chatAdd(call);
            case "serviceChat/clear":
                chat(call.uid()).clear();
                return StandInServer.envelope(new JsonObject());
            case "other/feedback_add":
                return feedback(call);
            case "user/center":
                return center(call);
            case "growth/list":
                return growthList(call);
            case "growth/add":
                return growthAdd(call);
            case "growth/topList":
                return StandInServer.envelope(StandInServer.data(ranking()));
            case "other/get_update_msg":
                return updateMessages(call);
            case "other/get_ann":
                return announcements(call);
            default:
                return null;
        }
    }

    @Override
    public boolean file(HttpExchange ex, String path, Call call) throws IOException {
        if (path.equals("/force_up.txt")) {
            String text = server.read("force_up.txt").toString().replace("{base}", server.getBase());
            StandInServer.send(ex, 200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
            return true;
        }
        if (path.startsWith("/app/") && path.endsWith(".apk")) {
            // the update package: its bytes are made from its name and the version file's version
            JsonObject version = server.read("force_up.txt").getAsJsonObject();
            byte[] seed = (path + "#" + version.get("version").getAsInt()).getBytes(StandardCharsets.UTF_8);
            byte[] apk = new byte[256 * 1024];
            for (int i = 0; i < apk.length; i++) apk[i] = (byte) (seed[i % seed.length] + i / seed.length);
            StandInServer.send(ex, 200, "application/vnd.android.package-archive", apk);
            return true;
        }
        if (path.startsWith("/page/ann") && path.endsWith(".html")) {
            JsonObject ann = announcement(Integer.parseInt(path.substring(9, path.length() - 5)));
            if (ann == null) return false;
            JsonObject c = ann.getAsJsonObject("content");
            String html = "<html><head><title>" + c.get("title").getAsString() + "</title></head><body><p>"
                    + c.get("description").getAsString() + "</p></body></html>";
            StandInServer.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            return true;
        }
        return false;
    }

    private static JsonElement needLogin() {
        return StandInServer.error("请先登录");
    }

    // ---------------------------------------------------------------- service chat

    private List<JsonObject> chat(int uid) {
        return chats.computeIfAbsent(uid, k -> new ArrayList<>());
    }

    private JsonObject message(int fromuid, int time, JsonObject msg) {
        JsonObject o = new JsonObject();
        o.addProperty("id", ++nextId);
        o.addProperty("fromuid", fromuid);
        o.addProperty("time", time);
        o.add("msg", msg);
        return o;
    }

    /** Up to pagesize messages older than the id pageid (0 = the newest), newest first. */
    private JsonElement chatPage(Call call) {
        int before = call.intParam("pageid", 0);
        int size = call.intParam("pagesize", 10);
        List<JsonObject> all = chat(call.uid());
        JsonArray out = new JsonArray();
        for (int i = all.size() - 1; i >= 0 && out.size() < size; i--) {
            if (before == 0 || all.get(i).get("id").getAsInt() < before) out.add(all.get(i));
        }
        return StandInServer.envelope(StandInServer.data(out));
    }

    /** The message body (JSON of type and content) is kept as the user's, with the time it came. */
    private JsonElement chatAdd(Call call) {
        String msg = call.get("msg");
        if (msg == null || msg.isEmpty()) return StandInServer.error("消息不能为空");
        JsonObject body = JsonParser.parseString(msg).getAsJsonObject();
        if (!body.has("type") || !body.has("content")) return StandInServer.error("消息格式错误");
        chat(call.uid()).add(message(call.uid(), (int) (System.currentTimeMillis() / 1000), body));
        return StandInServer.envelope(new JsonObject());
    }

    // ---------------------------------------------------------------- feedback

    private JsonElement feedback(Call call) {
        String msg = call.get("msg") == null ? "" : call.get("msg").trim();
        if (msg.isEmpty()) return StandInServer.error("请填写反馈内容");
        String types = call.get("types") == null ? "" : call.get("types");
        if (types.isEmpty()) return StandInServer.error("请选择反馈类型");
        JsonObject f = new JsonObject();
        f.addProperty("id", ++nextId);
        f.addProperty("uid", call.uid());
        for (String k : new String[]{"types", "model", "os", "contact", "msg"}) f.addProperty(k, call.get(k));
        feedback.add(f);
        JsonObject d = new JsonObject();
        d.addProperty("id", f.get("id").getAsInt());
        return StandInServer.envelope(d);
    }

    // ---------------------------------------------------------------- levels and growth

    private static long dayStart(long seconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    /** The account's seeded growth plus every record the run holds for it. */
    private int growthOf(int uid) {
        JsonObject account = server.users.accounts.get(uid);
        int total = account != null && account.has("growth") ? account.get("growth").getAsInt() : 0;
        for (JsonObject r : growth) {
            if (r.get("uid").getAsInt() == uid && !r.has("seeded")) total += r.get("score").getAsInt();
        }
        return total;
    }

    /** The highest level of the config's growth_level whose score the growth reaches. */
    private int levelOf(int growthValue) throws IOException {
        int level = 1;
        for (JsonElement e : server.read("config.json").getAsJsonObject().getAsJsonArray("growth_level")) {
            JsonObject l = e.getAsJsonObject();
            if (growthValue >= l.get("score").getAsInt()) level = Math.max(level, l.get("level").getAsInt());
        }
        return level;
    }

    private int todayScore(int uid, int type) {
        long today = dayStart(System.currentTimeMillis() / 1000);
        int sum = 0;
        for (JsonObject r : growth) {
            if (r.get("uid").getAsInt() == uid && r.get("at").getAsLong() >= today
                    && (type == 0 || r.get("type").getAsInt() == type)) sum += r.get("score").getAsInt();
        }
        return sum;
    }

    private JsonObject task(int type) {
        for (JsonElement e : data.getAsJsonArray("tasks")) {
            if (e.getAsJsonObject().get("type").getAsInt() == type) return e.getAsJsonObject();
        }
        return null;
    }

    /** The signed-in user's level, growth, today's growth, favourites count and growth tasks. */
    private JsonElement center(Call call) throws IOException {
        int uid = call.uid();
        if (uid == 0) return needLogin();
        int g = growthOf(uid);
        JsonObject d = new JsonObject();
        d.addProperty("level", levelOf(g));
        d.addProperty("growth_value", g);
        d.addProperty("today_growth_value", todayScore(uid, 0));
        JsonElement favs = server.route("user/get_favorites", call);
        int favNum = 0;
        if (favs != null && favs.getAsJsonObject().has("d") && favs.getAsJsonObject().getAsJsonObject("d").has("data")) {
            favNum = favs.getAsJsonObject().getAsJsonObject("d").getAsJsonArray("data").size();
        }
        d.addProperty("fav_num", favNum);
        JsonArray tasks = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("tasks")) {
            JsonObject t = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("type", t.get("type").getAsInt());
            o.addProperty("task_name", t.get("task_name").getAsString());
            o.addProperty("growth_value", t.get("growth_value").getAsString());
            o.addProperty("cur_growth_value", todayScore(uid, t.get("type").getAsInt()));
            tasks.add(o);
        }
        d.add("growth_strategy", tasks);
        return StandInServer.envelope(d);
    }

    /** The user's records older than max_id (0 = newest), ten at a time, dated by their day. */
    private JsonElement growthList(Call call) {
        int uid = call.uid();
        if (uid == 0) return needLogin();
        int maxId = call.intParam("max_id", 0);
        JsonArray out = new JsonArray();
        for (int i = growth.size() - 1; i >= 0 && out.size() < 10; i--) {
            JsonObject r = growth.get(i);
            if (r.get("uid").getAsInt() != uid || (maxId != 0 && r.get("id").getAsInt() >= maxId)) continue;
            JsonObject o = new JsonObject();
            for (String k : new String[]{"id", "type", "desc", "duration", "score"}) o.add(k, r.get(k));
            o.addProperty("time", dayStart(r.get("at").getAsLong()));
            out.add(o);
        }
        return StandInServer.envelope(StandInServer.data(out));
    }

    /**
     * Data = {type, target_id, target_type, target_name, [duration], time}. The task of the type
     * gives the score (per minute for play), up to its daily limit; the record names the target.
     */
    private JsonElement growthAdd(Call call) {
        int uid = call.uid();
        if (uid == 0) return needLogin();
        JsonObject in = JsonParser.parseString(call.get("data")).getAsJsonObject();
        int type = in.get("type").getAsInt();
        JsonObject task = task(type);
        if (task == null) return StandInServer.error("成长类型无效");
        int duration = in.has("duration") ? in.get("duration").getAsInt() : 0;
        int score = type == 1 ? duration / 60 * task.get("score").getAsInt() : task.get("score").getAsInt();
        score = Math.min(score, task.get("daily_max").getAsInt() - todayScore(uid, type));
        if (score <= 0) return StandInServer.error("今日该项成长值已达上限");
        JsonObject r = new JsonObject();
        r.addProperty("id", ++nextId);
        r.addProperty("uid", uid);
        r.addProperty("type", type);
        r.addProperty("desc", String.format(task.get("desc").getAsString(), in.has("target_name") ? in.get("target_name").getAsString() : ""));
        r.addProperty("duration", duration);
        r.addProperty("score", score);
        r.addProperty("at", System.currentTimeMillis() / 1000);
        growth.add(r);
        JsonObject d = new JsonObject();
        d.addProperty("score", score);
        return StandInServer.envelope(d);
    }

    /** The accounts and the other ranked users by growth, highest first. */
    private JsonArray ranking() throws IOException {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject u : server.users.accounts.values()) {
            JsonObject o = new JsonObject();
            int g = growthOf(u.get("id").getAsInt());
            o.addProperty("uid", u.get("id").getAsInt());
            o.addProperty("nickname", u.get("nickname").getAsString());
            o.addProperty("avatar", server.getBase() + u.get("avatar").getAsString());
            o.addProperty("growth_value", g);
            o.addProperty("level", levelOf(g));
            all.add(o);
        }
        for (JsonElement e : data.getAsJsonArray("ranked")) {
            JsonObject u = e.getAsJsonObject();
            JsonObject o = u.deepCopy();
            o.addProperty("avatar", server.getBase() + u.get("avatar").getAsString());
            o.addProperty("level", levelOf(u.get("growth_value").getAsInt()));
            all.add(o);
        }
        all.sort(Comparator.comparingInt((JsonObject o) -> o.get("growth_value").getAsInt()).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject o : all.subList(0, Math.min(20, all.size()))) out.add(o);
        return out;
    }

    // ---------------------------------------------------------------- messages

    /** The updates of the signed-in user's favourite movies, newest first, paged. */
    private JsonElement updateMessages(Call call) throws IOException {
        if (call.uid() == 0) return needLogin();
        JsonElement favs = server.route("user/get_favorites", call);
        List<Integer> ids = new ArrayList<>();
        if (favs != null && favs.getAsJsonObject().has("d")) {
            for (JsonElement f : favs.getAsJsonObject().getAsJsonObject("d").getAsJsonArray("data")) {
                ids.add(f.getAsJsonObject().get("mid").getAsInt());
            }
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("updates")) {
            JsonObject u = e.getAsJsonObject();
            int mid = u.get("movie_id").getAsInt();
            if (!ids.contains(mid)) continue;
            JsonObject m = StandInServer.filter(server.movies, x -> x.get("id").getAsInt() == mid).get(0);
            JsonObject o = new JsonObject();
            o.addProperty("id", mid);
            o.addProperty("source_id", mid * 100 + m.get("episode").getAsInt()); // its newest play entry (see MovieArea.playData)
            o.addProperty("name", m.get("name").getAsString());
            o.addProperty("pic", server.getBase() + "img/m" + mid + ".png");
            o.addProperty("time", u.get("time").getAsInt());
            o.addProperty("mark", u.get("mark").getAsString());
            out.add(o);
        }
        out.sort(Comparator.comparingInt((JsonObject o) -> o.get("time").getAsInt()).reversed());
        JsonArray page = new JsonArray();
        for (JsonObject o : StandInServer.page(out, call.q, call.intParam("pagesize", 20))) page.add(o);
        return StandInServer.envelope(StandInServer.data(page));
    }

    private JsonObject announcement(int id) {
        for (JsonElement e : data.getAsJsonArray("announcements")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return shaped(e.getAsJsonObject());
        }
        return null;
    }

    /** An announcement with its pictures and page links on this server. */
    private JsonObject shaped(JsonObject a) {
        String text = a.toString().replace("{base}", server.getBase());
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /** Announcements older than the id pageid (0 = newest), newest first. */
    private JsonElement announcements(Call call) {
        int before = call.intParam("pageid", 0);
        int size = call.intParam("pagesize", 20);
        List<JsonObject> all = StandInServer.sorted(data.getAsJsonArray("announcements"), "id");
        JsonArray out = new JsonArray();
        for (JsonObject a : all) {
            if (out.size() < size && (before == 0 || a.get("id").getAsInt() < before)) out.add(shaped(a));
        }
        return StandInServer.envelope(StandInServer.data(out));
    }
}

/*
 * Part of the stand-in for the app's server (see StandInServer): levels and growth, messages, feedback and service chat, the app's version file.
 * Seeded from data/misc.json; what the calls add (chat messages, growth, feedback) is kept for the run.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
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
    private int nextId = 1000;

    MiscArea(StandInServer server) throws IOException {
        this.server = server;
        data = server.read("misc.json").getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("chat")) {
            JsonObject m = e.getAsJsonObject();
            int uid = m.get("uid").getAsInt();
            chat(uid).add(message(m.get("fromuid").getAsInt(), m.get("time").getAsInt(), m.get("msg").getAsJsonObject()));
        }
    }

    @Override
    public JsonElement route(String route, Call call) {
        switch (route) {
            case "serviceChat/get":
                return chatPage(call);
            case "serviceChat/add":
                return chatAdd(call);
            case "serviceChat/clear":
                chat(call.uid()).clear();
                return StandInServer.envelope(new JsonObject());
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- service chat (U14–U16)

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

    /** U14: up to pagesize messages older than the id pageid (0 = the newest), newest first. */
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

    /** U15: the message body (JSON of type and content) is kept as the user's, with the time it came. */
    private JsonElement chatAdd(Call call) {
        String msg = call.get("msg");
        if (msg == null || msg.isEmpty()) return StandInServer.error("消息不能为空");
        JsonObject body = JsonParser.parseString(msg).getAsJsonObject();
        if (!body.has("type") || !body.has("content")) return StandInServer.error("消息格式错误");
        chat(call.uid()).add(message(call.uid(), (int) (System.currentTimeMillis() / 1000), body));
        return StandInServer.envelope(new JsonObject());
    }
}

/*
 * Part of the stand-in for the app's server (see StandInServer): the accounts. They are seeded from
 * data/users.json and kept for the run; a login issues a session key, and a call names its user by
 * the uid and key of its `user_param` header (see Call.uid).
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

class UserArea implements Area {
    private final StandInServer server;
    /** Accounts by user id, as in users.json (with the password). */
    final Map<Integer, JsonObject> accounts = new LinkedHashMap<>();
    /** Session key → user id. */
    private final Map<String, Integer> sessions = new HashMap<>();

    UserArea(StandInServer server) throws IOException {
        this.server = server;
        for (JsonElement e : server.read("users.json").getAsJsonArray()) {
            JsonObject u = e.getAsJsonObject();
            accounts.put(u.get("id").getAsInt(), u);
        }
    }

    boolean isSession(int uid, String key) {
        Integer owner = sessions.get(key);
        return owner != null && owner == uid;
    }

    @Override
    public JsonElement route(String route, Call call) {
        switch (route) {
            case "user/login":
                return login(call.get("p1"), call.get("p2"));
            default:
                return null;
        }
    }

    /** U1: phone (or user name) and password; answers the account with a new session key. */
    private JsonElement login(String account, String password) {
        for (JsonObject u : accounts.values()) {
            if (account != null && (account.equals(u.get("phone").getAsString()) || account.equals(u.get("username").getAsString()))) {
                if (!u.get("password").getAsString().equals(password)) return StandInServer.error("密码错误");
                String key = UUID.randomUUID().toString().replace("-", "");
                sessions.put(key, u.get("id").getAsInt());
                JsonObject d = new JsonObject();
                d.add("userinfo", userInfo(u, key));
                return StandInServer.envelope(d);
            }
        }
        return StandInServer.error("账号不存在");
    }

    /** An account as the app's TTKAccount reads it (no password). */
    JsonObject userInfo(JsonObject u, String key) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : u.entrySet()) {
            if (!e.getKey().equals("password")) o.add(e.getKey(), e.getValue());
        }
        o.addProperty("uid", u.get("id").getAsInt());
        o.addProperty("avatar", server.getBase() + u.get("avatar").getAsString());
        o.addProperty("bind_status", u.get("phone").getAsString().isEmpty() ? 0 : 1);
        if (key != null) o.addProperty("key", key);
        return o;
    }
}

/*
 * Part of the stand-in for the app's server (see StandInServer): one request as the areas see it,
 * its parameters (query and form) and the `user_param` header that names the signed-in user.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

class Call {
    final Map<String, String> q;
    final String userParam;
    private final UserArea users;

    Call(Map<String, String> q, String userParam, UserArea users) {
        this.q = q;
        this.userParam = userParam;
        this.users = users;
    }

    /** The signed-in user's id: the header's uid when its key is a session this server issued, else 0. */
    int uid() {
        if (userParam == null || userParam.isEmpty()) return 0;
        JsonObject p = JsonParser.parseString(userParam).getAsJsonObject();
        int uid = p.has("uid") ? p.get("uid").getAsInt() : 0;
        String key = p.has("key") && !p.get("key").isJsonNull() ? p.get("key").getAsString() : "";
        return users.isSession(uid, key) ? uid : 0;
    }

    String get(String k) {
        return q.get(k);
    }

    int intParam(String k, int def) {
        return StandInServer.intParam(q, k, def);
    }
}

/*
 * Part of the stand-in for the app's server (see StandInServer): the accounts. They are seeded from
 * data/users.json and kept for the run; a login or registration issues a session key, and a call
 * names its user by the uid and key of its `user_param` header (see Call.uid). SMS codes are those
 * the SMS service's stand-in (cn.smssdk.SMSSDK) "sent": it writes each code to a file named after
 * the phone in a shared folder (SMS_OUTBOX), read here; a code counts for that phone only and once.
 * The push registration id sent at login (and by update_user_deviceId) ties a device to its user;
 * a logout that comes without a session key drops the sessions of the header's device.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

class UserArea implements Area {
    /** The folder the SMS stand-in writes `<phone>.txt` (the last code sent) to; same default on both sides. */
    static final File SMS_OUTBOX = new File(System.getProperty("standin.sms.outbox",
            new File(System.getProperty("java.io.tmpdir"), "standin-sms").getPath()));

    private final StandInServer server;
    /** Accounts by user id, as in users.json (with the password). */
    final Map<Integer, JsonObject> accounts = new LinkedHashMap<>();
    /** Session key → user id. */
    private final Map<String, Integer> sessions = new HashMap<>();
    /** Session key → push registration id of the device that holds it. */
    private final Map<String, String> sessionDevices = new HashMap<>();
    /** Push registration id → the user it is registered for. */
    final Map<String, Integer> pushIds = new HashMap<>();
    /** Phone → key handed out by check_verify, which find_pwd takes as its `verify`. */
    private final Map<String, String> verifyKeys = new HashMap<>();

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
    public JsonElement route(String route, Call call) throws IOException {
        switch (route) {
            case "user/login":
                return login(call.get("p1"), call.get("p2"), call.get("registration_id"));
            case "user/logout":
                return logout(call);
            case "user/register":
                return register(call);
            case "user/update_password":
                return updatePassword(call);
            case "user/check_verify":
                return checkVerify(call.get("phone"), call.get("verify"));
            case "user/update_user_info":
                return updateInfo(call);
            case "user/get_user_info":
                return getInfo(call);
            case "user/update_user_deviceId":
                return updateDeviceId(call);
            case "user/bind_phone":
                return bindPhone(call);
            case "user/find_pwd":
                return findPassword(call.get("phone"), call.get("verify"), call.get("newPwd"));
            case "user/is_bind":
                return byPhone(call.get("phone")) != null ? StandInServer.envelope(new JsonObject())
                        : status(-1, "该手机号未绑定账号");
            case "user/uploadAvatar":
                return uploadAvatar(call);
            default:
                return null;
        }
    }

    /** Phone (or user name) and password; answers the account with a new session key. */
    private JsonElement login(String account, String password, String deviceId) {
        if (account == null || account.isEmpty()) return StandInServer.error("请输入账号");
        for (JsonObject u : accounts.values()) {
            if (account.equals(u.get("phone").getAsString()) || account.equals(u.get("username").getAsString())) {
                if (!u.get("password").getAsString().equals(password)) return StandInServer.error("密码错误");
                JsonObject d = new JsonObject();
                d.add("userinfo", userInfo(u, newSession(u, deviceId)));
                return StandInServer.envelope(d);
            }
        }
        return StandInServer.error("账号不存在");
    }

    private String newSession(JsonObject u, String deviceId) {
        String key = UUID.randomUUID().toString().replace("-", "");
        int uid = u.get("id").getAsInt();
        sessions.put(key, uid);
        if (deviceId != null && !deviceId.isEmpty()) {
            sessionDevices.put(key, deviceId);
            pushIds.put(deviceId, uid);
        }
        return key;
    }

    /** Drops the caller's session; the app clears its key first, so else those of its device. */
    private JsonElement logout(Call call) {
        String key = headerField(call, "key");
        if (call.uid() > 0) {
            sessions.remove(key);
            sessionDevices.remove(key);
        } else {
            String device = headerField(call, "device_id");
            if (device.isEmpty()) return StandInServer.error("未登录");
            sessionDevices.entrySet().removeIf(e -> {
                boolean mine = e.getValue().equals(device);
                if (mine) sessions.remove(e.getKey());
                return mine;
            });
        }
        return StandInServer.envelope(new JsonObject());
    }

    /** The device's push id now belongs to the signed-in user, or to nobody when signed out. */
    private JsonElement updateDeviceId(Call call) {
        String id = call.get("registration_id");
        if (id == null || id.isEmpty()) id = headerField(call, "device_id");
        if (id.isEmpty()) return StandInServer.error("registration_id 为空");
        if (call.uid() > 0) pushIds.put(id, call.uid());
        else pushIds.remove(id);
        return StandInServer.envelope(new JsonObject());
    }

    /** A new account for a phone with its SMS code; answers its id and a session key. */
    private JsonElement register(Call call) {
        String phone = call.get("phone");
        String password = call.get("password");
        if (phone == null || !phone.matches("1\\d{10}")) return StandInServer.error("手机号无效");
        if (password == null || password.length() < 6) return StandInServer.error("密码至少6位");
        if (byPhone(phone) != null) return StandInServer.error("该手机号已注册");
        if (!takeCode(phone, call.get("verify"))) return StandInServer.error("验证码错误");
        int id = 1001;
        for (int k : accounts.keySet()) id = Math.max(id, k + 1);
        JsonObject u = new JsonObject();
        u.addProperty("id", id);
        u.addProperty("username", phone);
        u.addProperty("phone", phone);
        u.addProperty("password", password);
        u.addProperty("nickname", phone);
        u.addProperty("avatar", "img/u" + id + ".png");
        u.addProperty("level", 1);
        u.addProperty("growth", 0);
        u.addProperty("regtime", System.currentTimeMillis() / 1000);
        u.addProperty("status", 0);
        accounts.put(id, u);
        JsonObject d = new JsonObject();
        d.addProperty("id", id);
        d.addProperty("key", newSession(u, call.get("registration_id")));
        return StandInServer.envelope(d);
    }

    /** The signed-in user's new password, given the old one. */
    private JsonElement updatePassword(Call call) {
        JsonObject u = accounts.get(call.uid());
        if (u == null) return StandInServer.error("请先登录");
        if (!u.get("password").getAsString().equals(call.get("oldPwd"))) return StandInServer.error("原密码错误");
        String pwd = call.get("pwd");
        if (pwd == null || pwd.length() < 6) return StandInServer.error("密码至少6位");
        u.addProperty("password", pwd);
        return StandInServer.envelope(new JsonObject());
    }

    /** A right code for the phone gives a key for find_pwd. */
    private JsonElement checkVerify(String phone, String code) {
        if (phone == null || !takeCode(phone, code)) return StandInServer.error("验证码错误");
        String key = UUID.randomUUID().toString().replace("-", "");
        verifyKeys.put(phone, key);
        JsonObject d = new JsonObject();
        d.addProperty("verify", key);
        return StandInServer.envelope(d);
    }

    /** The new password of the account of a phone, with the key check_verify gave. */
    private JsonElement findPassword(String phone, String key, String newPwd) {
        JsonObject u = byPhone(phone);
        if (u == null) return status(-1, "该手机号未绑定账号");
        if (key == null || !key.equals(verifyKeys.get(phone))) return StandInServer.error("验证已失效，请重新获取验证码");
        if (newPwd == null || newPwd.length() < 6) return StandInServer.error("密码至少6位");
        verifyKeys.remove(phone);
        u.addProperty("password", newPwd);
        return StandInServer.envelope(new JsonObject());
    }

    /** Binds a phone (with its code) to the signed-in user; pwd is the account's password, set when it has none. */
    private JsonElement bindPhone(Call call) {
        JsonObject u = accounts.get(call.uid());
        if (u == null) return StandInServer.error("请先登录");
        String phone = call.get("phone");
        String pwd = call.get("pwd");
        if (phone == null || !phone.matches("1\\d{10}")) return StandInServer.error("手机号无效");
        JsonObject owner = byPhone(phone);
        if (owner != null && owner != u) return StandInServer.error("该手机号已绑定其他账号");
        String current = u.get("password").getAsString();
        if (!current.isEmpty() && !current.equals(pwd)) return StandInServer.error("密码错误");
        if (current.isEmpty() && (pwd == null || pwd.length() < 6)) return StandInServer.error("密码至少6位");
        if (!takeCode(phone, call.get("verify"))) return StandInServer.error("验证码错误");
        u.addProperty("phone", phone);
        if (current.isEmpty()) u.addProperty("password", pwd);
        return StandInServer.envelope(new JsonObject());
    }

    /** Nickname and/or avatar URL of the signed-in user, from the `fields` JSON. */
    private JsonElement updateInfo(Call call) {
        JsonObject u = accounts.get(call.uid());
        if (u == null) return StandInServer.error("请先登录");
        String fields = call.get("fields");
        if (fields == null || fields.isEmpty()) return StandInServer.error("没有要修改的资料");
        JsonObject f = JsonParser.parseString(fields).getAsJsonObject();
        if (f.has("nickname")) {
            String nick = f.get("nickname").getAsString().trim();
            if (nick.isEmpty() || nick.length() > 10) return StandInServer.error("昵称须为1-10个字");
            for (JsonObject o : accounts.values()) {
                if (o != u && o.get("nickname").getAsString().equals(nick)) return StandInServer.error("昵称已被使用");
            }
            u.addProperty("nickname", nick);
        }
        if (f.has("avatar")) u.addProperty("avatar", f.get("avatar").getAsString());
        return StandInServer.envelope(new JsonObject());
    }

    /** A user's profile; `fields` (comma list) narrows it; the phone only to its owner. */
    private JsonElement getInfo(Call call) {
        JsonObject u = accounts.get(call.intParam("id", 0));
        if (u == null) return StandInServer.error("用户不存在");
        JsonObject all = userInfo(u, null);
        if (call.uid() != u.get("id").getAsInt()) all.remove("phone");
        String fields = call.get("fields");
        if (fields == null || fields.trim().isEmpty()) return StandInServer.envelope(all);
        JsonObject d = new JsonObject();
        for (String k : fields.split(",")) {
            if (all.has(k.trim())) d.add(k.trim(), all.get(k.trim()));
        }
        return StandInServer.envelope(d);
    }

    /** A base64 JPEG (`img`) kept among the server's uploads; answers its URL. */
    private JsonElement uploadAvatar(Call call) throws IOException {
        if (call.uid() == 0) return StandInServer.error("请先登录");
        String img = call.get("img");
        if (img == null || img.isEmpty()) return StandInServer.error("没有图片");
        byte[] bytes = Base64.getMimeDecoder().decode(img);
        String name = call.uid() + "_" + System.currentTimeMillis() + ".jpg";
        File target = new File(new File(server.uploads, "avatar"), name);
        target.getParentFile().mkdirs();
        Files.write(target.toPath(), bytes);
        JsonObject d = new JsonObject();
        d.addProperty("url", server.getBase() + "uploads/avatar/" + name);
        return StandInServer.envelope(d);
    }

    /** True when code is the last one the SMS stand-in sent to this phone; a code is good once. */
    private boolean takeCode(String phone, String code) {
        File f = new File(SMS_OUTBOX, phone + ".txt");
        if (code == null || code.isEmpty() || !phone.matches("\\d+") || !f.isFile()) return false;
        try {
            if (!new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim().equals(code.trim())) return false;
        } catch (IOException e) {
            return false;
        }
        f.delete();
        return true;
    }

    private JsonObject byPhone(String phone) {
        if (phone == null || phone.isEmpty()) return null;
        for (JsonObject u : accounts.values()) {
            if (phone.equals(u.get("phone").getAsString())) return u;
        }
        return null;
    }

    private static String headerField(Call call, String k) {
        if (call.userParam == null || call.userParam.isEmpty()) return "";
        JsonObject p = JsonParser.parseString(call.userParam).getAsJsonObject();
        return p.has(k) && !p.get(k).isJsonNull() ? p.get(k).getAsString() : "";
    }

    private static JsonObject status(int s, String message) {
        JsonObject o = StandInServer.error(message);
        o.addProperty("s", s);
        return o;
    }

    /** An account as the app's TTKAccount reads it (no password). */
    JsonObject userInfo(JsonObject u, String key) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : u.entrySet()) {
            if (!e.getKey().equals("password")) o.add(e.getKey(), e.getValue());
        }
        o.addProperty("uid", u.get("id").getAsInt());
        String avatar = u.get("avatar").getAsString();
        o.addProperty("avatar", avatar.startsWith("http") ? avatar : server.getBase() + avatar);
        o.addProperty("bind_status", u.get("phone").getAsString().isEmpty() ? 0 : 1);
        if (key != null) o.addProperty("key", key);
        return o;
    }
}

/*
 * Stand-in for the cloud media service (its manage API and its upload API), which can't be had here:
 * a small working replacement on the JDK's com.sun.net.httpserver, for the SDK client
 * com.alibaba.media.manage.impl.DefaultManageClient (MediaConfiguration.MANAGE_ENDPOINT points at
 * it). It keeps, per namespace, folders and files (an upload or a fetch from a URL adds a file; each
 * is served back at its url), encode and snapshot tasks (done at once: the output file is written),
 * and the feedback on scans. Porn and ad scans are computed from the file's bytes and its feedback.
 * Every call must carry an Authorization header signed as the SDK signs it (AuthUtil or the
 * client's own ACL_TOP token) with a key pair the server was given; a wrong key is refused (403).
 * Run: see README (media manage example).
 */
package mediamanage;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class MediaManageServer {
    private final HttpServer http;
    private final String base;
    /** Access key → secret key of the accounts this service knows. */
    private final Map<String, String> keys = new HashMap<>();
    /** "namespace/dir/name" → file; folders are "namespace/dir/" with a null entry in folders. */
    private final Map<String, StoredFile> files = new ConcurrentHashMap<>();
    private final Map<String, Long> folders = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> tasks = new ConcurrentHashMap<>();
    /** Resource path → label a person gave it (scan feedback). */
    private final Map<String, String> feedback = new ConcurrentHashMap<>();
    private int nextTask = 1;

    static class StoredFile {
        String namespace, dir, name, mimeType;
        byte[] bytes;
        long created, modified;
    }

    public MediaManageServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool()); // a fetch may read a file this server serves
    }

    /**
     * Starts at a free port and names it in the system property media.manage.endpoint, which
     * MediaConfiguration reads when it is loaded (so start this first).
     */
    public static MediaManageServer startLocal() throws IOException {
        MediaManageServer s = new MediaManageServer(0);
        System.setProperty("media.manage.endpoint", s.getBase());
        s.start();
        return s;
    }

    /** Gives the service an account: requests signed with this pair are accepted. */
    public void addKey(String ak, String sk) {
        keys.put(ak, sk);
    }

    public String getBase() {
        return base;
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/media/") && "GET".equals(ex.getRequestMethod())) {
                StoredFile f = files.get(URLDecoder.decode(path.substring(7), "UTF-8"));
                if (f == null) {
                    reply(ex, 404, error("ResourceNotFound", "no such file"));
                } else {
                    send(ex, 200, f.mimeType, f.bytes);
                }
                return;
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (path.equals("/api/proxy/upload")) {
                reply(ex, upload(auth, type, body));
                return;
            }
            boolean form = type != null && type.startsWith("application/x-www-form-urlencoded");
            Map<String, String> params = new TreeMap<>(params(ex.getRequestURI().getRawQuery()));
            if (form) params.putAll(params(new String(body, StandardCharsets.UTF_8)));
            String refused = checkSignature(auth, path, ex.getRequestURI().getRawQuery(),
                    form ? new String(body, StandardCharsets.UTF_8) : null, ex.getRequestHeaders().getFirst("Date"), params);
            if (refused != null) {
                reply(ex, 403, error("InvalidSignature", refused));
                return;
            }
            Map<String, String> parts = type != null && type.startsWith("multipart/form-data") ? multipart(type, body) : new HashMap<>();
            reply(ex, route(ex.getRequestMethod(), path, params, parts, form ? new String(body, StandardCharsets.UTF_8) : ""));
        } catch (RuntimeException e) {
            reply(ex, 400, error("BadRequest", String.valueOf(e.getMessage())));
        }
    }

    /** A status and its JSON body. */
    private static class Reply {
        final int status;
        final JsonObject body;

        Reply(int status, JsonObject body) {
            this.status = status;
            this.body = body;
        }
    }

    private static Reply ok(JsonObject body) {
        return new Reply(200, body);
    }

    private static Reply notFound(String what) {
        return new Reply(404, error("ResourceNotFound", what + " not found"));
    }

    private Reply route(String method, String path, Map<String, String> q, Map<String, String> parts, String form) throws IOException {
        Matcher m;
        if ((m = Pattern.compile("/3\\.0/files/([^/]+)/exists").matcher(path)).matches()) {
            return exists(files.containsKey(key(m.group(1))));
        }
        if ((m = Pattern.compile("/3\\.0/folders/([^/]+)/exists").matcher(path)).matches()) {
            return exists(folders.containsKey(key(m.group(1))));
        }
        if ((m = Pattern.compile("/3\\.0/files/([^/]+)").matcher(path)).matches()) {
            String k = key(m.group(1));
            StoredFile f = files.get(k);
            if (f == null) return notFound("file");
            if ("DELETE".equals(method)) files.remove(k);
            return ok(fileJson(f));
        }
        if ((m = Pattern.compile("/3\\.0/folders/([^/]+)").matcher(path)).matches()) {
            String k = key(m.group(1));
            if ("POST".equals(method)) {
                folders.putIfAbsent(k, System.currentTimeMillis());
                return ok(new JsonObject());
            }
            if (folders.remove(k) == null) return notFound("folder");
            files.keySet().removeIf(f -> f.startsWith(k));
            folders.keySet().removeIf(f -> f.startsWith(k));
            return ok(new JsonObject());
        }
        if (path.equals("/3.0/files") || path.equals("/3.0/folders")) {
            return list(path.endsWith("files"), q);
        }
        if (path.equals("/3.0/mediaEncode")) return encode(q);
        if ((m = Pattern.compile("/3\\.0/(mediaEncodeResult|snapshotResult)/(.+)").matcher(path)).matches()) {
            JsonObject t = tasks.get(m.group(2));
            return t == null ? notFound("task") : ok(t);
        }
        if (path.equals("/3.0/snapshot")) return snapshot(q);
        if ((m = Pattern.compile("/3\\.0/fetch/([^/]+)/to/([^/]+)(/async)?").matcher(path)).matches()) {
            String from = new String(Base64.getUrlDecoder().decode(m.group(1)), StandardCharsets.UTF_8);
            String to = key(m.group(2));
            if (m.group(3) == null) return fetch(from, to);
            new Thread(() -> {
                try {
                    fetch(from, to);
                } catch (IOException ignored) {
                }
            }).start();
            return ok(new JsonObject());
        }
        if ((m = Pattern.compile("/3\\.1/scan(Porn|Advertising)").matcher(path)).matches()) {
            String ids = parts.containsKey("resourceId") ? parts.get("resourceId") : q.get("resourceId");
            return scan(m.group(1).equals("Porn"), ids, parts.get("url"));
        }
        if (path.equals("/3.0/feedback")) {
            for (String item : form.split("&")) {
                if (!item.startsWith("feedback=")) continue;
                JsonObject f = JsonParser.parseString(URLDecoder.decode(item.substring(9), "UTF-8")).getAsJsonObject();
                String k = key(f.get("resourceId").getAsString());
                if (!files.containsKey(k)) return notFound("file");
                feedback.put(k, f.get("label").getAsString());
            }
            return ok(new JsonObject());
        }
        return new Reply(404, error("UnknownApi", path));
    }

    // ---------------------------------------------------------------- answers

    private static Reply exists(boolean yes) {
        JsonObject o = new JsonObject();
        o.addProperty("exists", yes ? 1 : 0);
        return ok(o);
    }

    /** The path key of a resource id: URL-safe Base64 of the JSON array [namespace, dir, name]. */
    private static String key(String resourceId) {
        JsonArray a = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(resourceId), StandardCharsets.UTF_8)).getAsJsonArray();
        String dir = a.get(1).isJsonNull() ? "/" : a.get(1).getAsString();
        if (!dir.endsWith("/")) dir += "/";
        if (!dir.startsWith("/")) dir = "/" + dir;
        String name = a.size() < 3 || a.get(2).isJsonNull() ? "" : a.get(2).getAsString();
        return a.get(0).getAsString() + dir + name;
    }

    private JsonObject fileJson(StoredFile f) {
        JsonObject o = new JsonObject();
        o.addProperty("dir", f.dir);
        o.addProperty("name", f.name);
        o.addProperty("path", f.dir + f.name);
        o.addProperty("url", base + "/media/" + f.namespace + f.dir + f.name);
        o.addProperty("mimeType", f.mimeType);
        o.addProperty("size", f.bytes.length);
        o.addProperty("createStamp", f.created);
        o.addProperty("modifyStamp", f.modified);
        return o;
    }

    /** Files or folders directly in namespace+dir, a page at a time (currentPage from 1). */
    private Reply list(boolean wantFiles, Map<String, String> q) {
        String dir = q.getOrDefault("dir", "/");
        String prefix = q.get("namespace") + (dir.startsWith("/") ? "" : "/") + dir + (dir.endsWith("/") ? "" : "/");
        List<JsonObject> found = new ArrayList<>();
        if (wantFiles) {
            files.entrySet().stream().filter(e -> e.getKey().startsWith(prefix) && e.getKey().indexOf('/', prefix.length()) < 0)
                    .sorted(Map.Entry.comparingByKey()).forEach(e -> found.add(fileJson(e.getValue())));
        } else {
            folders.entrySet().stream().filter(e -> e.getKey().startsWith(prefix) && !e.getKey().equals(prefix)
                    && e.getKey().indexOf('/', prefix.length()) == e.getKey().length() - 1).sorted(Map.Entry.comparingByKey()).forEach(e -> {
                JsonObject o = new JsonObject();
                String name = e.getKey().substring(prefix.length(), e.getKey().length() - 1);
                o.addProperty("dir", prefix.substring(prefix.indexOf('/')));
                o.addProperty("name", name);
                o.addProperty("createStamp", e.getValue());
                o.addProperty("modifyStamp", e.getValue());
                found.add(o);
            });
        }
        int page = Math.max(1, Integer.parseInt(q.getOrDefault("currentPage", "1")));
        int size = Math.max(1, Integer.parseInt(q.getOrDefault("pageSize", "10")));
        JsonArray result = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) result.add(found.get(i));
        JsonObject o = new JsonObject();
        o.addProperty("totalCount", found.size());
        o.add("result", result);
        return ok(o);
    }

    private StoredFile put(String key, byte[] bytes, String mimeType) {
        int slash = key.indexOf('/');
        int last = key.lastIndexOf('/');
        StoredFile f = new StoredFile();
        f.namespace = key.substring(0, slash);
        f.dir = key.substring(slash, last + 1);
        f.name = key.substring(last + 1);
        f.bytes = bytes;
        f.mimeType = mimeType;
        StoredFile old = files.get(key);
        f.created = old != null ? old.created : System.currentTimeMillis();
        f.modified = System.currentTimeMillis();
        files.put(key, f);
        folders.putIfAbsent(key.substring(0, last + 1), f.created);
        return f;
    }

    private static String mimeOf(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        return "application/octet-stream";
    }

    private String newTask(String kind, String status, String outputId, long size, String template) {
        String id;
        synchronized (this) {
            id = kind + "-" + (nextTask++);
        }
        JsonObject t = new JsonObject();
        t.addProperty("taskId", id);
        t.addProperty("status", status);
        t.addProperty("output", outputId);
        t.addProperty("size", size);
        if (template != null) t.addProperty("encodeTemplate", template);
        tasks.put(id, t);
        return id;
    }

    /** The encode is done at once: the output holds the input's bytes behind a header naming the template. */
    private Reply encode(Map<String, String> q) {
        StoredFile in = files.get(key(q.get("input")));
        String template = q.getOrDefault("encodeTemplate", "");
        if (in == null) {
            return ok(taskId(newTask("encode", "failed", q.get("output"), 0, template)));
        }
        String outKey = key(q.get("output"));
        if (files.containsKey(outKey) && !"true".equals(q.get("force"))) return new Reply(409, error("FileAlreadyExists", outKey));
        byte[] head = ("encoded:" + template + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[head.length + in.bytes.length];
        System.arraycopy(head, 0, out, 0, head.length);
        System.arraycopy(in.bytes, 0, out, head.length, in.bytes.length);
        put(outKey, out, mimeOf(outKey));
        // The task is stored already finished. The first mediaEncodeResult poll therefore sees
        // success, or failed when the input was missing, where a real transcoding service would
        // need time before reporting either.
        return ok(taskId(newTask("encode", "success", q.get("output"), out.length, template)));
    }

    private static JsonObject taskId(String id) {
        JsonObject o = new JsonObject();
        o.addProperty("taskId", id);
        return o;
    }

    /** A frame at `time` ms: a JPEG-named file made from the input's bytes at that offset. */
    private Reply snapshot(Map<String, String> q) {
        StoredFile in = files.get(key(q.get("input")));
        if (in == null) return notFound("input");
        // Unlike a real snapshot, the frame is not a decoded picture. It is up to 1024 raw bytes
        // of the input, starting at time modulo the input length and wrapping past the end. For
        // example, a 3000-byte input at time 5000 starts at byte 2000, and its bytes 0 to 23 come
        // after byte 2999.
        int at = (int) (Long.parseLong(q.getOrDefault("time", "0")) % Math.max(1, in.bytes.length));
        byte[] frame = new byte[Math.min(1024, in.bytes.length)];
        for (int i = 0; i < frame.length; i++) frame[i] = in.bytes[(at + i) % in.bytes.length];
        String outKey = key(q.get("output"));
        put(outKey, frame, "image/jpeg");
        return ok(taskId(newTask("snapshot", "success", q.get("output"), frame.length, null)));
    }

    private Reply fetch(String from, String to) throws IOException {
        byte[] bytes;
        try (InputStream in = new URL(from).openStream()) {
            bytes = readAll(in);
        } catch (IOException e) {
            return new Reply(400, error("FetchFailed", from + ": " + e.getMessage()));
        }
        return ok(fileJson(put(to, bytes, mimeOf(to))));
    }

    /**
     * One result per resource (ids separated by ";", or picture URLs on this service). Porn: the rate
     * is the first byte of the content's MD5 in percent (90+ porn, 60+ sexy); ads: text of a web
     * address in the content. A person's feedback replaces the computed label.
     */
    private Reply scan(boolean porn, String resourceIds, String urls) {
        JsonArray result = new JsonArray();
        List<String> keys = new ArrayList<>();
        if (resourceIds != null) for (String id : resourceIds.split(";")) keys.add(key(id));
        if (urls != null) for (String u : urls.split(";")) keys.add(u.startsWith(base + "/media/") ? u.substring(base.length() + 7) : u);
        for (String k : keys) {
            StoredFile f = files.get(k);
            if (f == null) return notFound(k);
            JsonObject r = new JsonObject();
            r.addProperty("resource", k);
            int rate;
            String label;
            if (porn) {
                // The rate comes from the MD5 of the bytes, not from looking at the picture, so
                // the same bytes always get the same label. For example, a first digest byte of
                // 232 gives 232*100/255 = 90, which is labelled porn, and 160 gives 62, which is
                // labelled sexy.
                rate = (md5(f.bytes)[0] & 0xff) * 100 / 255;
                label = rate >= 90 ? "porn" : rate >= 60 ? "sexy" : "normal";
            } else {
                String text = new String(f.bytes, StandardCharsets.ISO_8859_1);
                boolean ad = text.contains("http://") || text.contains("www.");
                rate = ad ? 95 : 5;
                label = ad ? "ad" : "normal";
            }
            if (feedback.containsKey(k)) {
                label = feedback.get(k);
                r.addProperty("reviewed", true);
            }
            r.addProperty("label", label);
            r.addProperty("rate", rate);
            result.add(r);
        }
        JsonObject o = new JsonObject();
        o.add("result", result);
        return ok(o);
    }

    /**
     * Upload API: Authorization "UPLOAD_AK_TOP " + URL-safe Base64 of "ak:encodedPolicy:sign" (as
     * DefaultUploadTokenClient makes it); parts content, dir and name (the policy's dir/name win).
     */
    private Reply upload(String auth, String type, byte[] body) {
        if (auth == null || !auth.startsWith("UPLOAD_AK_TOP ")) return new Reply(403, error("InvalidToken", "upload token required"));
        String[] t = new String(Base64.getUrlDecoder().decode(auth.substring(14).trim()), StandardCharsets.UTF_8).split(":");
        if (t.length != 3 || !keys.containsKey(t[0])) return new Reply(403, error("InvalidToken", "unknown access key"));
        if (!hex(hmac(t[1], keys.get(t[0]))).equals(t[2])) return new Reply(403, error("InvalidSignature", "upload token signature does not match"));
        JsonObject policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(t[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        long expiration = policy.has("expiration") ? policy.get("expiration").getAsLong() : -1;
        if (expiration != -1 && expiration < System.currentTimeMillis()) return new Reply(403, error("TokenExpired", "upload token expired"));
        Map<String, byte[]> parts = new HashMap<>();
        Map<String, String> text = multipart(type, body, parts);
        String dir = policy.has("dir") ? policy.get("dir").getAsString() : text.getOrDefault("dir", "/");
        String name = policy.has("name") ? policy.get("name").getAsString() : text.get("name");
        if (name == null || !parts.containsKey("content")) return new Reply(400, error("BadRequest", "content and name required"));
        String k = policy.get("namespace").getAsString() + (dir.startsWith("/") ? "" : "/") + dir + (dir.endsWith("/") ? "" : "/") + name;
        if (files.containsKey(k) && policy.has("insertOnly") && policy.get("insertOnly").getAsInt() == 1) {
            return new Reply(409, error("FileAlreadyExists", k));
        }
        return ok(fileJson(put(k, parts.get("content"), mimeOf(name))));
    }

    // ---------------------------------------------------------------- signature

    /**
     * Null when the Authorization header is "ACL_TOP " + URL-safe Base64 of "ak:signature" for a known
     * ak, the signature being HMAC-SHA1 (hex) with its sk over either text the SDK signs: AuthUtil's
     * "uri[?query]\nbody\ndate", or the client token's "uri=…\ndate=…\nkey=value…" (sorted params).
     */
    private String checkSignature(String auth, String path, String rawQuery, String formBody, String date, Map<String, String> params) {
        if (auth == null || !auth.startsWith("ACL_TOP ")) return "Authorization header required";
        String[] t = new String(Base64.getUrlDecoder().decode(auth.substring(8).trim()), StandardCharsets.UTF_8).split(":", 2);
        if (t.length != 2 || !keys.containsKey(t[0])) return "unknown access key";
        String sk = keys.get(t[0]);
        String top = path + (rawQuery == null || rawQuery.trim().isEmpty() ? "" : "?" + rawQuery) + "\n"
                + (formBody == null || formBody.trim().isEmpty() ? "" : formBody) + "\n" + date;
        StringBuilder token = new StringBuilder("uri=" + path + "\ndate=" + (params.containsKey("date") ? params.get("date") : date));
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!e.getKey().equals("date")) token.append("\n").append(e.getKey()).append("=").append(e.getValue());
        }
        if (hex(hmac(top, sk)).equals(t[1]) || hex(hmac(token.toString(), sk)).equals(t[1])) return null;
        return "signature does not match";
    }

    private static byte[] hmac(String text, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] md5(byte[] b) {
        try {
            return MessageDigest.getInstance("MD5").digest(b);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    /** Form or query pairs, decoded; a name without "=" has the value "" (a later pair wins). */
    private static Map<String, String> params(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            try {
                if (i < 0) q.put(URLDecoder.decode(p, "UTF-8"), "");
                else q.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return q;
    }

    private static Map<String, String> multipart(String type, byte[] body) {
        return multipart(type, body, new HashMap<>());
    }

    /** Text parts by name; every part's bytes go to `raw`. */
    private static Map<String, String> multipart(String type, byte[] body, Map<String, byte[]> raw) {
        Map<String, String> out = new HashMap<>();
        if (type == null || !type.contains("boundary=")) return out;
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, head));
            if (!name.find()) continue;
            byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            raw.put(name.group(1), value);
            out.put(name.group(1), new String(value, StandardCharsets.UTF_8));
        }
        return out;
    }

    private static JsonObject error(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) != -1; ) out.write(b, 0, n);
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, Reply r) throws IOException {
        reply(ex, r.status, r.body);
    }

    private static void reply(HttpExchange ex, int status, JsonObject body) throws IOException {
        body.addProperty("requestId", Long.toHexString(System.nanoTime()));
        send(ex, status, "application/json; charset=utf-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}

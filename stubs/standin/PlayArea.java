/*
 * Part of the stand-in for the app's server (see StandInServer): play and download sources, live items, and the media files they point at.
 *
 * A play entry's id is movie id × 100 + its number (as the movie detail lists it); a trailer's id is its id in
 * trailers.json. `c=parser&a=parse` resolves one: `type` none (play), `download` or `tv` (cast). The
 * length of an entry comes from the movie's `minutes` (a film's featurette, number 2, is a tenth of it), its
 * qualities from `qualities` (default high, sd, normal); `no_source` lists numbers that have no source, and
 * `lost_media` numbers whose source resolves but whose media files are gone (404), `replaced_media` numbers whose
 * media the site replaces once a segment has been fetched: the movie then lists the entry under a new id, its id +
 * REPLACED, with new media (the old id keeps its own).
 * Media served under /media/ (generated, nothing canned):
 *   /media/<id>/<q>.mp4                 a plain file: an MP4 header whose mvhd carries the length, then mdat bytes
 *   /media/<id>/<q>.m3u8                an HLS playlist of 10-minute segments, AES-128 with /media/<id>/key.key
 *   /media/<id>/<q>/<n>.ts              segment n (TS packets encrypted with the key, IV = n)
 *   /media/<id>/<q>/part<n>.mp4         part n of a film for download (`type=download` answers these as a list)
 *   /media/t<id>/<q>.mp4, /video/<mid>.mp4  a trailer by its id, or a movie's first trailer
 * An entry's page (the answer's `url`, the `play/<id>` of the detail's episodes) is /play/<id>: its name and player.
 * Live channels (data/lives.json): `c=tv&a=liveUrl` gives /live/<id>.m3u8, a sliding live playlist
 * (no end tag) of 10-second segments /live/<id>/<seq>.ts numbered by the clock.
 * Trailers: `c=trailer|news&a=addView` counts a view for the run; `a=recommendList` lists the four
 * most viewed other clips of the same kind (`hits` plus the views counted).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class PlayArea implements Area {
    static final String SIGN_SALT = "YOUR_PARSE_SIGN_SALT";
    static final List<String> QUALITIES = Arrays.asList("high", "sd", "normal");
    /** The qualities from the smallest files to the largest (标清, 高清, 超清). */
    static final List<String> SIZES = Arrays.asList("sd", "normal", "high");
    /** Segment length of a VOD playlist and of a download part, and of a live segment, in seconds. */
    static final int SEGMENT = 600;
    static final int LIVE_SEGMENT = 10;
    static final int RECOMMENDED = 4;
    static final int REPLACED = 100000;
    private static final Pattern MEDIA = Pattern.compile(
            "/media/(\\d+)/(?:key\\.key|(\\w+)(\\.mp4|\\.m3u8|/(\\d+)\\.ts|/part(\\d+)\\.mp4))");
    private static final Pattern CLIP = Pattern.compile("/(?:media/t(\\d+)/(\\w+)|video/(\\d+))\\.mp4");
    private static final Pattern PAGE = Pattern.compile("/play/(\\d+)");
    private static final Pattern LIVE = Pattern.compile("/live/(\\d+)(\\.m3u8|/(\\d+)\\.ts)");

    private final StandInServer server;
    private final JsonArray lives;
    /** Trailer views counted for the run, by trailer id. */
    private final Map<Integer, Integer> views = new HashMap<>();

    PlayArea(StandInServer server) throws IOException {
        this.server = server;
        lives = server.read("lives.json").getAsJsonArray();
    }

    @Override
    public JsonElement route(String route, Call call) {
        switch (route) {
            case "parser/parse":
                return parse(call);
            case "tv/liveUrl":
                return liveUrl(call.intParam("id", 0));
            case "trailer/addView":
            case "news/addView":
                return addView(call.intParam("id", 0));
            case "trailer/recommendList":
                return recommend(1, call.intParam("id", 0));
            case "news/recommendList":
                return recommend(2, call.intParam("id", 0));
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- sources

    /** One playable entry: its movie (null for a trailer) and length. */
    static final class Source {
        final int id;
        final JsonObject movie;
        final int seconds;
        final List<String> qualities;
        boolean lost;

        Source(int id, JsonObject movie, int seconds, List<String> qualities) {
            this.id = id;
            this.movie = movie;
            this.seconds = seconds;
            this.qualities = qualities;
        }

        boolean film() {
            return movie != null && movie.get("type").getAsInt() == 1;
        }
    }

    /** The entry with this id, or null when there is none (or it has no source). */
    Source source(int id) {
        for (JsonElement e : server.trailers) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("id").getAsInt() == id) {
                String[] mmss = t.get("duration").getAsString().split(":");
                return new Source(id, null, Integer.parseInt(mmss[0]) * 60 + Integer.parseInt(mmss[1]),
                        Arrays.asList("high", "normal"));
            }
        }
        int mid = id % REPLACED / 100;
        int num = id % 100;
        for (JsonElement e : server.movies) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("id").getAsInt() != mid) continue;
            int type = m.get("type").getAsInt();
            int count = type == 1 ? 2 : m.get("episode").getAsInt();
            if (num < 1 || num > count) return null;
            if (m.has("no_source")) {
                for (JsonElement n : m.get("no_source").getAsJsonArray()) if (n.getAsInt() == num) return null;
            }
            if (id >= REPLACED && !has(m, "replaced_media", num)) return null;
            int seconds = m.get("minutes").getAsInt() * 60;
            if (type == 1 && num == 2) seconds /= 10;
            List<String> qualities = new ArrayList<>();
            if (m.has("qualities")) {
                for (JsonElement q : m.get("qualities").getAsJsonArray()) qualities.add(q.getAsString());
            } else {
                qualities.addAll(QUALITIES);
            }
            Source s = new Source(id, m, seconds, qualities);
            if (m.has("lost_media")) {
                for (JsonElement n : m.get("lost_media").getAsJsonArray()) s.lost |= n.getAsInt() == num;
            }
            return s;
        }
        return null;
    }

    /**
     * The source of one entry. Play: a film or clip as plain files, an episode as an HLS playlist; download:
     * a film as a list of parts with their length and size (type 2), an episode as its playlist; tv: plain files.
     */
    private JsonElement parse(Call call) {
        int id = call.intParam("id", 0);
        String sign = call.get("sign");
        if (sign != null && !sign.equals(md5(id + "|" + call.get("ct") + "|" + SIGN_SALT))) {
            return StandInServer.error("签名错误");
        }
        Source s = source(id);
        if (s == null) return StandInServer.error("该集暂无片源");
        String type = call.get("type") == null ? "" : call.get("type");
        boolean plain = s.movie == null || s.film() || "tv".equals(type);
        boolean parts = s.film() && "download".equals(type);
        JsonObject playSource = new JsonObject();
        for (String q : s.qualities) {
            JsonArray urls = new JsonArray();
            if (parts) {
                for (int n = 0; n < segments(s.seconds, SEGMENT); n++) {
                    JsonObject part = new JsonObject();
                    part.addProperty("url", mediaUrl(s) + q + "/part" + n + ".mp4");
                    part.addProperty("duration", segmentSeconds(s.seconds, SEGMENT, n));
                    part.addProperty("filesize", mp4(segmentSeconds(s.seconds, SEGMENT, n), q).length);
                    urls.add(part);
                }
            } else {
                urls.add(mediaUrl(s) + q + (plain ? ".mp4" : ".m3u8"));
            }
            playSource.add(q, urls);
        }
        JsonObject d = new JsonObject();
        d.addProperty("url", s.movie == null ? "" : server.getBase() + "play/" + s.id);
        d.addProperty("type", parts ? 2 : 1);
        d.add("play_source", playSource);
        return StandInServer.envelope(d);
    }

    private String mediaUrl(Source s) {
        return server.getBase() + (s.movie == null ? "media/t" + s.id + "/" : "media/" + s.id + "/");
    }

    /** The live playlist of a channel in lives.json. */
    private JsonElement liveUrl(int id) {
        if (live(id) == null) return StandInServer.error("频道不存在");
        JsonObject d = new JsonObject();
        d.addProperty("url", server.getBase() + "live/" + id + ".m3u8");
        return StandInServer.envelope(d);
    }

    private JsonObject live(int id) {
        for (JsonElement e : lives) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    // ---------------------------------------------------------------- trailers

    private JsonElement addView(int id) {
        if (source(id) == null || source(id).movie != null) return StandInServer.error("视频不存在");
        views.merge(id, 1, Integer::sum);
        return StandInServer.envelope(new JsonObject());
    }

    /** A clip's views: its `hits` in trailers.json and those counted in this run. */
    private int views(JsonObject t) {
        return (t.has("hits") ? t.get("hits").getAsInt() : 0) + views.getOrDefault(t.get("id").getAsInt(), 0);
    }

    /** The RECOMMENDED most viewed other clips of the kind (1 trailer, 2 news), then by id. */
    private JsonElement recommend(int type, int id) {
        List<JsonObject> list = StandInServer.filter(server.trailers,
                t -> t.get("type").getAsInt() == type && t.get("id").getAsInt() != id);
        list.sort((a, b) -> views(b) - views(a));
        JsonArray data = new JsonArray();
        for (JsonObject t : list.subList(0, Math.min(RECOMMENDED, list.size()))) {
            JsonObject o = new JsonObject();
            int tid = t.get("id").getAsInt();
            o.addProperty("id", tid);
            o.addProperty("pdid", String.valueOf(tid));
            o.addProperty("title", t.get("title").getAsString());
            o.addProperty("duration", t.get("duration").getAsString());
            o.addProperty("view", views(t));
            o.addProperty("pic", server.getBase() + "img/t" + tid + ".png");
            o.addProperty("play_data", server.getBase() + "video/" + t.get("movie_id").getAsInt() + ".mp4");
            data.add(o);
        }
        return StandInServer.envelope(StandInServer.data(data));
    }

    // ---------------------------------------------------------------- media files

    @Override
    public boolean file(HttpExchange ex, String path, Call call) throws IOException {
        Matcher m;
        if ((m = PAGE.matcher(path)).matches()) {
            Source s = source(Integer.parseInt(m.group(1)));
            if (s == null || s.movie == null) return notFound(ex);
            String name = s.movie.get("name").getAsString() + " " + s.id % 100;
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h1>"
                    + name + "</h1><video controls src=\"" + mediaUrl(s) + s.qualities.get(0) + (s.film() ? ".mp4" : ".m3u8")
                    + "\"></video></body></html>";
            serve(ex, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            return true;
        }
        if ((m = CLIP.matcher(path)).matches()) {
            Source s = m.group(3) != null ? firstTrailer(Integer.parseInt(m.group(3)))
                    : source(Integer.parseInt(m.group(1)));
            String q = m.group(3) != null ? "high" : m.group(2);
            if (s == null || s.movie != null || !s.qualities.contains(q)) return notFound(ex);
            serve(ex, "video/mp4", mp4(s.seconds, q));
            return true;
        }
        if ((m = LIVE.matcher(path)).matches()) {
            if (live(Integer.parseInt(m.group(1))) == null) return notFound(ex);
            long now = System.currentTimeMillis() / 1000 / LIVE_SEGMENT;
            if (m.group(3) == null) {
                StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + LIVE_SEGMENT
                        + "\n#EXT-X-MEDIA-SEQUENCE:" + (now - 2) + "\n");
                for (long n = now - 2; n <= now; n++) b.append("#EXTINF:").append(LIVE_SEGMENT).append(",\n")
                        .append(m.group(1)).append('/').append(n).append(".ts\n");
                serve(ex, "application/vnd.apple.mpegurl", b.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                serve(ex, "video/mp2t", ts(Long.parseLong(m.group(3)), 4));
            }
            return true;
        }
        if (!(m = MEDIA.matcher(path)).matches()) return false;
        Source s = source(Integer.parseInt(m.group(1)));
        String q = m.group(2);
        if (s == null || s.lost || (q != null && !s.qualities.contains(q))) return notFound(ex);
        byte[] key = key(s.id);
        if (q == null) {
            serve(ex, "application/octet-stream", key);
        } else if (m.group(3).equals(".mp4")) {
            serve(ex, "video/mp4", mp4(s.seconds, q));
        } else if (m.group(3).equals(".m3u8")) {
            StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT
                    + "\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-KEY:METHOD=AES-128,URI=\"key.key\"\n");
            for (int n = 0; n < segments(s.seconds, SEGMENT); n++) {
                b.append("#EXTINF:").append(segmentSeconds(s.seconds, SEGMENT, n)).append(",\n")
                        .append(q).append('/').append(n).append(".ts\n");
            }
            b.append("#EXT-X-ENDLIST\n");
            serve(ex, "application/vnd.apple.mpegurl", b.toString().getBytes(StandardCharsets.UTF_8));
        } else if (m.group(4) != null) {
            int n = Integer.parseInt(m.group(4));
            if (n >= segments(s.seconds, SEGMENT)) return notFound(ex);
            if (s.movie != null && s.id < REPLACED && has(s.movie, "replaced_media", s.id % 100)
                    && !has(s.movie, "replaced", s.id % 100)) {
                if (!s.movie.has("replaced")) s.movie.add("replaced", new JsonArray());
                s.movie.getAsJsonArray("replaced").add(s.id % 100);
            }
            serve(ex, "video/mp2t", encrypt(key, n, ts(s.id * 1000L + n, 4 * (SIZES.indexOf(q) + 1))));
        } else {
            int n = Integer.parseInt(m.group(5));
            if (n >= segments(s.seconds, SEGMENT) || !s.film()) return notFound(ex);
            serve(ex, "video/mp4", mp4(segmentSeconds(s.seconds, SEGMENT, n), q));
        }
        return true;
    }

    /** The id the movie lists its entry under: movie id × 100 + number, + REPLACED once its media were replaced. */
    static int entryId(JsonObject m, int num) {
        return m.get("id").getAsInt() * 100 + num + (has(m, "replaced", num) ? REPLACED : 0);
    }

    private static boolean has(JsonObject m, String list, int num) {
        return m.has(list) && m.getAsJsonArray(list).contains(new JsonPrimitive(num));
    }

    private Source firstTrailer(int mid) {
        for (JsonElement e : server.trailers) {
            if (e.getAsJsonObject().get("movie_id").getAsInt() == mid) return source(e.getAsJsonObject().get("id").getAsInt());
        }
        return null;
    }

    static int segments(int seconds, int length) {
        return (seconds + length - 1) / length;
    }

    static int segmentSeconds(int seconds, int length, int n) {
        return Math.min(length, seconds - n * length);
    }

    /** An MP4 file: ftyp, a moov with the mvhd that gives its length (timescale 1000), and an mdat of some bytes. */
    static byte[] mp4(int seconds, String quality) {
        int mdat = 2048 * (SIZES.indexOf(quality) + 1);
        ByteBuffer b = ByteBuffer.allocate(24 + 8 + 108 + 8 + mdat);
        b.putInt(24).put(ascii("ftyp")).put(ascii("isom")).putInt(512).put(ascii("isom")).put(ascii("mp41"));
        b.putInt(8 + 108).put(ascii("moov"));
        b.putInt(108).put(ascii("mvhd")).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(seconds * 1000);
        b.putInt(0x00010000).putShort((short) 0x0100).put(new byte[10]);
        int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int v : matrix) b.putInt(v);
        b.put(new byte[24]).putInt(2);
        b.putInt(8 + mdat).put(ascii("mdat"));
        for (int i = 0; i < mdat; i++) b.put((byte) (i * 31 + seconds));
        return b.array();
    }

    /** TS packets (sync byte 0x47, a counter, filler that follows the seed). */
    static byte[] ts(long seed, int packets) {
        byte[] out = new byte[188 * packets];
        for (int p = 0; p < packets; p++) {
            out[p * 188] = 0x47;
            out[p * 188 + 1] = 0x01;
            out[p * 188 + 3] = (byte) (0x10 | (p & 0x0f));
            for (int i = 4; i < 188; i++) out[p * 188 + i] = (byte) (seed + p * 7 + i);
        }
        return out;
    }

    static byte[] key(int id) {
        return Arrays.copyOf(md5Bytes("key|" + id), 16);
    }

    /** AES-128-CBC with PKCS7 padding, the IV the segment's sequence number (as HLS does without an IV attribute). */
    static byte[] encrypt(byte[] key, long sequence, byte[] plain) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"),
                    new IvParameterSpec(ByteBuffer.allocate(16).putLong(8, sequence).array()));
            return c.doFinal(plain);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends a body whole, or the part a `Range: bytes=a-[b]` asks for (206). */
    private static void serve(HttpExchange ex, String type, byte[] body) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher r = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        if (r == null || !r.matches() || Long.parseLong(r.group(1)) >= body.length) {
            StandInServer.send(ex, 200, type, body);
            return;
        }
        int from = Integer.parseInt(r.group(1));
        int to = r.group(2).isEmpty() ? body.length - 1 : Math.min(body.length - 1, Integer.parseInt(r.group(2)));
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        StandInServer.send(ex, 206, type, Arrays.copyOfRange(body, from, to + 1));
    }

    private static boolean notFound(HttpExchange ex) throws IOException {
        StandInServer.send(ex, 404, "text/plain", new byte[0]);
        return true;
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    static String md5(String s) {
        StringBuilder b = new StringBuilder();
        for (byte x : md5Bytes(s)) b.append(String.format("%02x", x));
        return b.toString();
    }

    private static byte[] md5Bytes(String s) {
        try {
            return MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

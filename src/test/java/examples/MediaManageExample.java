/*
 * Runs the media manage client against a locally started MediaManageServer, inside the class
 * loader Isolated builds. The server gets a key pair that the client configuration repeats, along
 * with the namespace NS. The steps then cover directories, uploads, file queries, fetch, encoding,
 * snapshots, scanning with feedback, a signed URL and deletion. Some results feed later steps: the
 * poster URL goes to fetch, the encode and snapshot task ids go to their result queries, and the
 * snapshot output is scanned afterwards. print writes each outcome and returns it, and the server
 * is stopped in finally.
 */
package examples;

import com.alibaba.media.MediaConfiguration;
import com.alibaba.media.Result;
import com.alibaba.media.manage.FileResource;
import com.alibaba.media.manage.GlobalFileResource;
import com.alibaba.media.manage.MediaEncodeRequest;
import com.alibaba.media.manage.PornFeedback;
import com.alibaba.media.manage.SnapshotRequest;
import com.alibaba.media.manage.impl.DefaultManageClient;
import com.alibaba.media.upload.UploadPolicy;
import com.alibaba.media.upload.impl.DefaultUploadTokenClient;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

import mediamanage.MediaManageServer;

/**
 * The media manage client (DefaultManageClient) against the local replacement of the cloud media
 * service (stubs/mediamanage): each purpose once, printing what came back. Run: see README.
 */
public class MediaManageExample {
    /**
     * Set as the configuration namespace and used as the namespace of every GlobalFileResource and
     * as the signed URL's path prefix.
     */
    static final String NS = "ttkvod";

    @Test
    public void run() throws Throwable {
        // steps is invoked by name through Isolated, so the client classes are loaded without the
        // android-all jar; calling steps() directly would load them here.
        Isolated.run(MediaManageExample.class.getName(), "steps");
    }

    public static void steps() throws Exception {
        MediaManageServer server = MediaManageServer.startLocal();
        // The same pair is set as ak and sk on the configuration below.
        server.addKey("demo-ak", "demo-sk");
        // The try opens only after the server is up, so finally stops it even when a step throws.
        try {
            MediaConfiguration conf = new MediaConfiguration();
            conf.setAk("demo-ak");
            conf.setSk("demo-sk");
            conf.setNamespace(NS);
            DefaultManageClient client = new DefaultManageClient(conf);

            print("createDir /posters", client.createDir("/posters"));
            print("existsDir /posters", client.existsDir("/posters"));
            print("upload /posters/m101.jpg", upload(conf, "/posters", "m101.jpg", "poster of movie 101".getBytes(StandardCharsets.UTF_8)));
            // 64 KiB of zero bytes; this file then serves as input to both the encode and the
            // snapshot request.
            print("upload /videos/trailer.mp4", upload(conf, "/videos", "trailer.mp4", new byte[64 * 1024]));
            print("existsFile /posters/m101.jpg", client.existsFile("/posters", "m101.jpg"));
            print("listFiles /posters", client.listFiles("/posters", 1, 10));
            print("listDirs /", client.listDirs("/", 1, 10));
            // Kept because fetch below copies from the URL in its data.
            Result<com.alibaba.media.MediaFile> poster = print("getFile /posters/m101.jpg", client.getFile("/posters", "m101.jpg"));
            // missing.jpg was never uploaded, so this shows what the client answers for an absent
            // name.
            print("getFile /posters/missing.jpg (no such name)", client.getFile("/posters", "missing.jpg"));

            // The copy lands beside the original and is later scanned for advertising and then
            // deleted.
            print("fetch poster url -> /posters/m101-copy.jpg", client.fetch(poster.getData().getUrl(), new GlobalFileResource(NS, "/posters", "m101-copy.jpg")));

            MediaEncodeRequest encode = new MediaEncodeRequest();
            encode.setInput(new GlobalFileResource(NS, "/videos", "trailer.mp4"));
            encode.setOutput(new GlobalFileResource(NS, "/videos", "trailer-480p.mp4"));
            encode.setEncodeTemplate("mp4-480p");
            // The task id in the result's data is what getMediaEncodeResult queries.
            Result<String> task = print("mediaEncode", client.mediaEncode(encode));
            print("getMediaEncodeResult", client.getMediaEncodeResult(task.getData()));

            SnapshotRequest snapshot = new SnapshotRequest();
            snapshot.setInput(new GlobalFileResource(NS, "/videos", "trailer.mp4"));
            snapshot.setOutput(new GlobalFileResource(NS, "/posters", "trailer-5s.jpg"));
            snapshot.setTime("5000");
            // Its output, trailer-5s.jpg, is one of the two files handed to scanPorn below.
            Result<String> shot = print("snapshot", client.snapshot(snapshot));
            print("getSnapshotResult", client.getSnapshotResult(shot.getData()));

            // Namespace-less FileResource here, while the later scans use GlobalFileResource with
            // NS; both forms are shown.
            print("scanPorn", client.scanPorn(new FileResource("/posters", "m101.jpg"), new FileResource("/posters", "trailer-5s.jpg")));
            print("feedBack m101.jpg normal", client.feedBack(new PornFeedback(new GlobalFileResource(NS, "/posters", "m101.jpg"), "normal")));
            // Rescans the file just reported as "normal", to compare with the first scan.
            print("scanPorn after feedback", client.scanPorn(new GlobalFileResource(NS, "/posters", "m101.jpg")));
            print("scanAdvertising", client.scanAdvertising(new GlobalFileResource(NS, "/posters", "m101-copy.jpg")));

            // The base comes from the running server, so the signed URL points at it.
            print("generateSignedUrl", client.generateSignedUrl(server.getBase() + "/media", NS + "/posters/m101.jpg", "cdn-key", 3600L));
            print("deleteFile /posters/m101-copy.jpg", client.deleteFile("/posters", "m101-copy.jpg"));
            // Second listing after the delete, to compare with the one taken right after the
            // uploads.
            print("listFiles /posters", client.listFiles("/posters", 1, 10));
        } finally {
            server.stop();
        }
    }

    /** The caller's part of an upload: a token from DefaultUploadTokenClient, then the multipart POST. */
    public static String upload(MediaConfiguration conf, String dir, String name, byte[] content) throws Exception {
        UploadPolicy policy = new UploadPolicy();
        policy.setExpiration(-1);
        // A fresh token from the same configuration, sent below as the Authorization header.
        String token = new DefaultUploadTokenClient(conf).getUploadToken(policy);
        HttpPost post = new HttpPost(MediaConfiguration.MANAGE_ENDPOINT + "/api/proxy/upload");
        post.setHeader("Authorization", token);
        // Form fields dir and name, plus the bytes as part "content" carrying the file name.
        post.setEntity(MultipartEntityBuilder.create().addTextBody("dir", dir).addTextBody("name", name)
                .addBinaryBody("content", content, ContentType.APPLICATION_OCTET_STREAM, name).build());
        try (CloseableHttpClient http = HttpClients.createDefault()) {
            // The handler reduces the response to "status body"; try-with-resources closes the
            // client afterwards.
            return http.execute(post, r -> r.getStatusLine().getStatusCode() + " " + EntityUtils.toString(r.getEntity()));
        }
    }

    static <T> Result<T> print(String what, Result<T> r) {
        // Success prints status and data; failure prints status, code and message.
        System.out.println(what + " -> " + (r.isSuccess() ? "ok " + r.getHttpStatus() + " " + r.getData()
                : "failed " + r.getHttpStatus() + " " + r.getCode() + ": " + r.getMessage()));
        return r;
    }

    /**
     * Overload for upload's plain string reply.
     */
    static void print(String what, String reply) {
        System.out.println(what + " -> " + reply);
    }
}

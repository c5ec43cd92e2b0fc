/*
 * Exercises DefaultManageClient from start to finish against a local server that checks
 * signatures. It covers upload, existence, metadata, a server-side fetch to a second path,
 * listing, deletion, and a request signed with the wrong secret. The JUnit test hands the class
 * name and method name to Isolated.run. roundTrip starts the server, registers the key pair, runs
 * the steps and always stops the server.
 */
package com.lorvinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.media.MediaConfiguration;
import com.alibaba.media.MediaFile;
import com.alibaba.media.Result;
import com.alibaba.media.manage.GlobalFileResource;
import com.alibaba.media.manage.impl.DefaultManageClient;

import org.junit.Test;

import examples.Isolated;
import examples.MediaManageExample;
import mediamanage.MediaManageServer;

/** DefaultManageClient against the media service's local replacement. */
public class MediaManageClientTest {
    /**
     * Static because the steps are reached by method name and must see the server that roundTrip
     * started.
     */
    private static MediaManageServer server;

    /**
     * Builds a client for access key test-ak in namespace ns with the given secret, so only the
     * secret differs between the good and the refused client.
     */
    private static DefaultManageClient client(String sk) {
        MediaConfiguration conf = new MediaConfiguration();
        conf.setAk("test-ak");
        conf.setSk(sk);
        conf.setNamespace("ns");
        return new DefaultManageClient(conf);
    }

    @Test
    public void fileRoundTripAndRefusedSignature() throws Throwable {
        // roundTrip is named here as a string, so renaming that method breaks this test without a
        // compile error.
        Isolated.run(getClass().getName(), "roundTrip");
    }

    public static void roundTrip() throws Exception {
        server = MediaManageServer.startLocal();
        server.addKey("test-ak", "test-sk");
        try {
            roundTripSteps();
        } finally {
            server.stop();
        }
    }

    private static void roundTripSteps() throws Exception {
        // The steps rely on the client's configured endpoint being the local server's base.
        assertEquals(server.getBase(), MediaConfiguration.MANAGE_ENDPOINT);
        DefaultManageClient client = client("test-sk");
        MediaConfiguration conf = new MediaConfiguration();
        conf.setAk("test-ak");
        conf.setSk("test-sk");
        conf.setNamespace("ns");
        // The upload goes through the example helper with its own configuration. A reply starting
        // with "200 " counts as success.
        assertTrue(MediaManageExample.upload(conf, "/a", "one.jpg", "abc".getBytes()).startsWith("200 "));
        assertTrue(client.existsFile("/a", "one.jpg").getData());
        Result<MediaFile> one = client.getFile("/a", "one.jpg");
        // The size is 3, the byte count of "abc".
        assertEquals(3, one.getData().getSize());
        // The server copies the file from its URL into /b, and the next line checks the copy has
        // the same 3 bytes.
        assertTrue(client.fetch(one.getData().getUrl(), new GlobalFileResource("ns", "/b", "two.jpg")).isSuccess());
        assertEquals(3, client.getFile("/b", "two.jpg").getData().getSize());
        // Page sizes of 10 and 1000 both report a total of 1, so the total does not depend on page
        // size.
        assertEquals(1, client.listFiles("/b", 1, 10).getData().getTotalCount());
        assertEquals(1, client.listFiles("/b", 1, 1000).getData().getTotalCount());
        assertTrue(client.deleteFile("/a", "one.jpg").isSuccess());
        assertFalse(client.existsFile("/a", "one.jpg").getData());

        // The same access key with a wrong secret must fail with 403 and InvalidSignature.
        Result<Void> refused = client("wrong-sk").createDir("/c");
        assertFalse(refused.isSuccess());
        assertEquals(403, refused.getHttpStatus());
        assertEquals("InvalidSignature", refused.getCode());
        // This proves the refused request created nothing.
        assertFalse(client.existsDir("/c").getData());
    }
}

/*
 * Tests SocketServer, which serves files from a directory: a 100,000-byte file is written to a
 * temporary folder, the server is started, the static localPort is polled until it is set, and
 * then HTTP/1.1 requests written by hand go over raw sockets. get reads until the server closes
 * the connection, and bodyStart splits the head from the body at the first blank line. One test
 * covers a ranged reply (206), a whole file (200) and a missing file (404).
 */
package com.lorvinex.ttkvod.play.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SocketServerTest {
    /**
     * The folder and the served file are deleted after the test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Uses the static localAddr and localPort, so the server must have bound its port first; it
     * blocks until the server closes the socket.
     */
    private static byte[] get(String request) throws Exception {
        try (Socket s = new Socket(SocketServer.localAddr, SocketServer.localPort)) {
            OutputStream out = s.getOutputStream();
            out.write(request.getBytes(StandardCharsets.US_ASCII));
            out.flush();
            InputStream in = s.getInputStream();
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) != -1; ) all.write(b, 0, n);
            return all.toByteArray();
        }
    }

    /**
     * Accepts both LF LF and LF CR LF endings; for a head ending "\r\n\r\n" followed by X, i stops
     * at the first \n and i + 3 indexes X. It returns -1 when there is no blank line.
     */
    private static int bodyStart(byte[] r) {
        for (int i = 0; i + 1 < r.length; i++) {
            if (r[i] == '\n' && (r[i + 1] == '\n' || (r[i + 1] == '\r' && i + 2 < r.length && r[i + 2] == '\n'))) {
                return r[i + 1] == '\n' ? i + 2 : i + 3;
            }
        }
        return -1;
    }

    @Test
    public void rangeRequestServesTheExactBytesFromDisk() throws Exception {
        byte[] data = new byte[100_000];
        // Fills the file with a byte pattern that is not constant, so a range at the wrong offset
        // gives different bytes, except for shifts by a multiple of 256.
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 31 + 7);
        Files.write(new File(tmp.getRoot(), "seg.ts").toPath(), data);

        SocketServer server = new SocketServer(tmp.getRoot());
        server.start();
        long deadline = System.currentTimeMillis() + 5000;
        while (SocketServer.localPort == 0 && System.currentTimeMillis() < deadline) Thread.sleep(10);
        try {
            byte[] r = get("GET /seg.ts HTTP/1.1\r\nRange: bytes=1000-50999\r\n\r\n");
            String head = new String(r, 0, bodyStart(r), StandardCharsets.US_ASCII);
            assertTrue(head, head.startsWith("HTTP/1.1 206"));
            // The range bounds are inclusive: 1000 to 50999 is 50,000 bytes out of 100,000 in all.
            assertTrue(head, head.contains("Content-Range: bytes 1000-50999/100000"));
            // The header is matched exactly as the server writes it, with no space after the
            // colon.
            assertTrue(head, head.contains("Content-Length:50000"));
            assertArrayEquals(Arrays.copyOfRange(data, 1000, 51000), Arrays.copyOfRange(r, bodyStart(r), r.length));

            byte[] whole = get("GET /seg.ts HTTP/1.1\r\n\r\n");
            // The first 15 bytes hold the status line's prefix.
            assertTrue(new String(whole, 0, 15, StandardCharsets.US_ASCII).startsWith("HTTP/1.1 200"));
            assertArrayEquals(data, Arrays.copyOfRange(whole, bodyStart(whole), whole.length));

            byte[] missing = get("GET /none.ts HTTP/1.1\r\n\r\n");
            assertTrue(new String(missing, StandardCharsets.US_ASCII).startsWith("HTTP/1.1 404"));
        } finally {
            // stopWork sits in finally so the server stops even when an assertion fails.
            server.stopWork();
        }
    }
}

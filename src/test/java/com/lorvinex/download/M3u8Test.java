/*
 * Tests the playlist helper on files in a temporary folder. It reads segment lines, the key URI
 * and the last segment. It then rewrites the playlist to local segment names and a local key under
 * a new name in the same folder, and the source file is removed. A master playlist yields its
 * child path and no segments.
 */
package com.lorvinex.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class M3u8Test {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void playlistWithKeyIsReadAndRewrittenToLocalSegments() throws Exception {
        File list = tmp.newFile("remote.m3u8");
        Files.write(list.toPath(), ("#EXTM3U\n#EXT-X-TARGETDURATION:10\n"
                + "#EXT-X-KEY:METHOD=AES-128,URI=\"http://host/key.bin\"\n"
                + "#EXTINF:9.5,\nseg/a0.ts\n#EXTINF:10.0,\nseg/a1.ts\n#EXT-X-ENDLIST").getBytes(StandardCharsets.UTF_8));

        // Only lines that are not tags count as segments. The key and EXTINF lines are skipped.
        assertArrayEquals(new String[]{"seg/a0.ts", "seg/a1.ts"}, m3u8.getVideoUrls(list.getPath()));
        assertEquals("http://host/key.bin", m3u8.findKey(list.getPath()));
        // With two segments, this yields the second, seg/a1.ts.
        assertEquals("seg/a1.ts", m3u8.getMaxVideoUrl(list.getPath()));

        // The new names replace the segments in order, and the output file name is resolved in the
        // source file's folder.
        m3u8.replaceVideoPath(new String[]{"0.ts", "1.ts"}, list.getPath(), "42.m3u8", "key.bin");

        File out = new File(tmp.getRoot(), "42.m3u8");
        assertEquals("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXT-X-KEY:METHOD=AES-128,URI=\"key.bin\"\n"
                + "#EXTINF:9.5,\n0.ts\n#EXTINF:10.0,\n1.ts\n#EXT-X-ENDLIST",
                new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8).replace("\r\n", "\n"));
        // The source playlist must be gone after the rewrite.
        assertEquals(false, list.exists());
    }

    @Test
    public void keyLineWithMoreAttributesKeepsThemAndGivesOnlyTheKeyUrl() throws Exception {
        File list = tmp.newFile("iv.m3u8");
        Files.write(list.toPath(), ("#EXTM3U\n#EXT-X-KEY:METHOD=AES-128,URI=\"http://host/key.bin\",KEYFORMAT=\"identity\"\n"
                + "#EXTINF:9.5,\nseg/a0.ts\n#EXT-X-ENDLIST").getBytes(StandardCharsets.UTF_8));

        assertEquals("http://host/key.bin", m3u8.findKey(list.getPath()));
        m3u8.replaceVideoPath(new String[]{"0.ts"}, list.getPath(), "7.m3u8", "key.bin");
        // Only the URI value changes. KEYFORMAT and the other attributes after it are kept as
        // written.
        assertEquals("#EXTM3U\n#EXT-X-KEY:METHOD=AES-128,URI=\"key.bin\",KEYFORMAT=\"identity\"\n#EXTINF:9.5,\n0.ts\n#EXT-X-ENDLIST",
                new String(Files.readAllBytes(new File(tmp.getRoot(), "7.m3u8").toPath()), StandardCharsets.UTF_8).replace("\r\n", "\n"));
    }

    @Test
    public void nestedPlaylistGivesItsChildPath() throws Exception {
        File list = tmp.newFile("top.m3u8");
        Files.write(list.toPath(), "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000\nhd/index.m3u8\n".getBytes(StandardCharsets.UTF_8));
        assertEquals("hd/index.m3u8", m3u8.getNestingPath(list.getPath()));
        // A master playlist gives null here, not an empty array.
        assertEquals(null, m3u8.getVideoUrls(list.getPath()));
    }
}

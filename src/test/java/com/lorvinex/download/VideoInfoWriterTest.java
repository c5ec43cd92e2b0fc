/*
 * Writes download resume state through one VideoInfoWriter and reads it back with a new writer on
 * the same directory, checking that each field survives.
 */
package com.lorvinex.download;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoInfoWriterTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void savedResumeStateIsReadBackByANewWriter() {
        String dir = new File(tmp.getRoot(), "video/77").getPath();
        VideoInfoWriter w = new VideoInfoWriter(dir);
        // A directory with no saved state starts from block 1.
        assertEquals(1, w.getFirstStartBlock());
        w.setVideoId(77);
        w.setTime(123);
        w.setTotleSize(987654321L);
        w.setLoadingBlock(5);
        w.setTotleBlock(20);
        w.setQuality(2);
        w.save();

        VideoInfoWriter r = new VideoInfoWriter(dir);
        assertEquals(77, r.getVideoId());
        assertEquals(123, r.getTime());
        assertEquals(987654321L, r.getTotleSize());
        // The saved loading block 5 comes back as the first start block, so a resumed download
        // continues from the block it had reached.
        assertEquals(5, r.getFirstStartBlock());
        assertEquals(20, r.getTotleBlock());
        assertEquals(2, r.getQuality());
    }
}

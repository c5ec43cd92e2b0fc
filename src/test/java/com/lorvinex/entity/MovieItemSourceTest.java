/*
 * Feeds answer strings to MovieItemSource.analysis and checks both source shapes: plain URL lists
 * per quality, and lists of segment objects with duration and size. An answer without a status
 * field must be rejected.
 */
package com.lorvinex.entity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MovieItemSourceTest {

    @Test
    public void urlListsAreParsedIntoQualitiesAndPickedInOrder() throws Exception {
        MovieItemSource s = MovieItemSource.analysis("{\"s\":1,\"err_str\":null,\"d\":{\"type\":1,\"url\":\"u\","
                + "\"play_source\":{\"sd\":[\"sd1\",\"sd2\"],\"high\":[],\"normal\":[\"n1\"],\"user_agent\":\"UA\",\"headers\":\"H: v\"}}}");
        assertEquals(1, s.getS());
        // A JSON null for err_str comes back as an empty string.
        assertEquals("", s.getErr_str());
        MovieItemSource.PlaySourceInfo p = s.getD().getPlay_source();
        assertEquals("UA", p.getUser_agent());
        assertEquals("H: v", p.getHeads());
        // With plain URL lists, the timed lists stay null.
        assertNull(p.getSd_t());
        // high is empty, so the default order high, sd, normal falls through to sd
        assertArrayEquals(new String[]{"sd1", "sd2"}, s.getQualityPath(0));
        // Index 2 yields the normal list, even though high is empty.
        assertArrayEquals(new String[]{"n1"}, s.getQualityPath(2));
    }

    @Test
    public void segmentListsWithDurationsFillTheTimedQualities() throws Exception {
        MovieItemSource s = MovieItemSource.analysis("{\"s\":1,\"d\":{\"type\":2,"
                + "\"play_source\":{\"high\":[{\"url\":\"h0.flv\",\"duration\":300,\"filesize\":1024},"
                + "{\"url\":\"h1.flv\",\"duration\":120,\"filesize\":512}]}}}");
        MovieItemSource.PlaySourceInfo p = s.getD().getPlay_source();
        assertEquals(2, p.getHigh_t().size());
        assertEquals("h1.flv", p.getHigh_t().get(1).getUrl());
        assertEquals(300, p.getHigh_t().get(0).getDuration());
        assertEquals(512L, p.getHigh_t().get(1).getFilesize());
        // Segment objects fill only the timed list. The plain high list stays null, so
        // getQualityPath(0) returns null.
        assertNull(p.getHigh());
        assertNull(s.getQualityPath(0));
    }

    /**
     * The answer lacks "s", and analysis must throw JSONException instead of returning a partial
     * object.
     */
    @Test(expected = org.json.JSONException.class)
    public void answerWithoutStatusIsRejected() throws Exception {
        MovieItemSource.analysis("{\"d\":{}}");
    }
}

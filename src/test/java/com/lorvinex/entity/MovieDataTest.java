/*
 * Parses a sample movie-detail answer with Gson into MovieData, checking the nested info, sources,
 * actors, trailers and threaded comments. It then round-trips the info through MovieInfoModel:
 * insert, read by the server id, update and delete.
 */
package com.lorvinex.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.lorvinex.sql.model.MovieInfoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MovieDataTest {

    /**
     * Gson maps JSON keys to fields of the same name by default, so these keys must match the
     * entity fields. Here point parses as a float and mark as a string.
     */
    private static final String ANSWER = "{\"s\":1,\"err_str\":\"\",\"d\":{"
            + "\"info\":{\"id\":4711,\"name\":\"Harbour\",\"type\":2,\"status\":1,\"mark\":\"12\","
            + "\"tag\":\"drama\",\"point\":8.5,\"is_end\":0,\"year\":2016},"
            + "\"play_data\":[{\"id\":31,\"pdid\":\"31\",\"play_data\":\"http://127.0.0.1/1.m3u8\",\"source\":3,\"num\":1}],"
            + "\"actorsInfo\":[{\"name\":\"Ann\",\"avatar\":\"a.png\"}],"
            + "\"trailer\":[{\"id\":9,\"title\":\"Teaser\",\"duration\":\"02:10\",\"source\":3}],"
            + "\"comment\":{\"info\":{\"comm_num\":2,\"is_favorite\":1},\"data\":[{\"commid\":5,\"username\":\"bo\","
            + "\"msg\":\"good\",\"floor_msg\":[{\"commid\":4,\"username\":\"al\",\"msg\":\"first\"}]}]}}}";

    @Test
    public void movieAnswerIsParsedAndItsInfoRowIsStoredUnderTheServerId() {
        MovieData data = new Gson().fromJson(ANSWER, MovieData.class);
        assertEquals(1, data.getS());
        MovieInfo info = data.getD().getInfo();
        assertEquals(4711, info.getId());
        assertEquals("Harbour", info.getName());
        assertEquals("12", info.getMark());
        // The 0.001 tolerance allows for 8.5 being held as a float.
        assertEquals(8.5f, info.getPoint(), 0.001f);
        assertEquals("http://127.0.0.1/1.m3u8", data.getD().getPlay_data().get(0).getPlay_data());
        assertEquals("Ann", data.getD().getActorsInfo().get(0).getName());
        assertEquals("02:10", data.getD().getTrailer().get(0).getDuration());
        CommentInfo comment = data.getD().getComment().getData().get(0);
        assertEquals("good", comment.getMsg());
        assertEquals("first", comment.getFloor_msg().get(0).getMsg());
        assertEquals(1, data.getD().getComment().getInfo().getIs_favorite());

        // The one-argument insert is what the detail screens use; the movie id must survive it.
        MovieInfoModel model = new MovieInfoModel(RuntimeEnvironment.getApplication());
        // The cache time is set before the insert and checked on the stored row.
        info.setCacheTime(1700000000);
        model.insert(info);
        // The row is read by 4711, the id from the answer, so the insert must store the server id
        // and not a generated one.
        MovieInfo row = model.get(4711);
        assertEquals("Harbour", row.getName());
        assertEquals(2, row.getType());
        assertEquals(1, row.getStatus());
        assertEquals("12", row.getMark());
        assertEquals("drama", row.getTag());
        assertEquals(1700000000, row.getCacheTime());

        info.setMark("13");
        model.update(info);
        // The update matches the row by id, so the new mark replaces the old one.
        assertEquals("13", model.get(4711).getMark());

        model.delete(4711);
        assertFalse(model.isMovieExist(4711));
        assertNull(model.get(4711));
        // find() is empty because Robolectric gives each test a fresh database, so the deleted row
        // was the only one.
        assertTrue(model.find().isEmpty());
    }
}

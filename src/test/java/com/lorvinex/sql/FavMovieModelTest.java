/*
 * These tests check FavMovieModel's insert, lookup, update, delete and clear, and that each model
 * sees only the favourites of the user id it was built with.
 */
package com.lorvinex.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvinex.entity.FavMovie;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.sql.model.FavMovieModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavMovieModelTest {

    /**
     * Only the movie id and time are set; the row id is read back later through find.
     */
    private static FavMovie fav(int movieId, int time) {
        FavMovie f = new FavMovie();
        f.setMovieId(movieId);
        f.setTime(time);
        return f;
    }

    @Test
    public void favouritesAreInsertedFoundUpdatedDeletedAndCleared() {
        FavMovieModel model = new FavMovieModel(RuntimeEnvironment.getApplication(), 42);
        // Clearing first makes the counts below start from an empty table whatever rows were
        // already there.
        model.clearTable();
        model.insert(fav(101, 1000));
        model.insert(fav(205, 2000));

        assertTrue(model.isExit(101));
        assertFalse(model.isExit(999));
        List<MovieInfo> movies = model.select();
        assertEquals(2, movies.size());

        FavMovie first = model.find().get(0);
        first.setTime(3000);
        model.update(first);
        // get takes the row id that find returned, whereas isExit and delete take the movie id.
        assertEquals(3000, model.get(first.getId()).getTime());

        model.delete(205); // by movie id
        assertFalse(model.isExit(205));
        assertEquals(1, model.find().size());

        model.clearTable();
        assertTrue(model.find().isEmpty());
        assertFalse(model.isExit(101));
    }

    @Test
    public void eachUserHasOwnFavourites() {
        FavMovieModel one = new FavMovieModel(RuntimeEnvironment.getApplication(), 1);
        FavMovieModel two = new FavMovieModel(RuntimeEnvironment.getApplication(), 2);
        one.clearTable();
        two.clearTable();
        one.insert(fav(300, 1));
        assertTrue(one.isExit(300));
        // The same movie id stored for user 1 must not be visible to user 2.
        assertFalse(two.isExit(300));
    }
}

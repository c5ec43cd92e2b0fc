/*
 * Maps one stored favourite to the movie_fav table through the Table, Column and Id annotations,
 * with one field per named column.
 */
package com.lorvinex.entity;

import com.lorvinex.sql.Column;
import com.lorvinex.sql.Id;
import com.lorvinex.sql.Table;

/**
 * A favourite kept on the device while logged out (movie_fav of the user's database).
 */
@Table(name = "movie_fav")
public class FavMovie {

    @Id
    @Column(name = "id")
    int id;
    @Column(name = "movie_id")
    int movieId;
    @Column(name = "time")
    int time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMovieId() {
        return movieId;
    }

    public void setMovieId(int movieId) {
        this.movieId = movieId;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    /**
     * Prints all three mapped fields, for example FavMovie{id=1, movieId=42, time=0}.
     */
    @Override
    public String toString() {
        return "FavMovie{" +
                "id=" + id +
                ", movieId=" + movieId +
                ", time=" + time +
                '}';
    }
}

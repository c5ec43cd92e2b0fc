/*
 * Wraps a favorites response whose d object holds a list of entries, each pairing a mid with a
 * favorite_time, both plain ints. The two nested classes are static, so they can be created
 * without an outer FavoriteMovies instance.
 */
package com.lorvinex.entity;

import java.util.List;

public class FavoriteMovies extends BaseEntity{
    FavoriteMoviesD d;

    public FavoriteMoviesD getD() {
        return d;
    }

    public void setD(FavoriteMoviesD d) {
        this.d = d;
    }

    /**
     * One entry. Both ints read as 0 when never set, so an absent value cannot be told apart from
     * a real 0.
     */
    public static class FavoriteMoviesData{
        int favorite_time;
        int mid;

        public int getFavorite_time() {
            return favorite_time;
        }

        public void setFavorite_time(int favorite_time) {
            this.favorite_time = favorite_time;
        }

        public int getMid() {
            return mid;
        }

        public void setMid(int mid) {
            this.mid = mid;
        }
    }

    public static class FavoriteMoviesD{
        List<FavoriteMoviesData> data;

        public List<FavoriteMoviesData> getData() {
            return data;
        }

        public void setData(List<FavoriteMoviesData> data) {
            this.data = data;
        }
    }
}

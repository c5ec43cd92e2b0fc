/*
 * Response holder whose d object wraps a list of MovieInfo items. Both getters return the stored
 * field, so getD and getData can yield null. toString prints the nested list.
 */
package com.lorvinex.entity;

import java.util.List;

public class MovieList extends BaseEntity {
    MovieListD d;

    public MovieListD getD() {
        return d;
    }

    public void setD(MovieListD d) {
        this.d = d;
    }

    public static class MovieListD{
        List<MovieInfo> data ;

        public List<MovieInfo> getData() {
            return data;
        }

        public void setData(List<MovieInfo> data) {
            this.data = data;
        }

        @Override
        public String toString() {
            return "MovieListD{" +
                    "data=" + data +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "MovieList{" +
                "d=" + d +
                '}';
    }
}

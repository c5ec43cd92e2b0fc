/*
 * Wraps a response whose payload d is a single MovieInfo, with no nested type of its own; toString
 * prints only that payload.
 */
package com.lorvinex.entity;

public class MovieDetail extends BaseEntity {

    MovieInfo d;

    public MovieInfo getD() {
        return d;
    }

    public void setD(MovieInfo d) {
        this.d = d;
    }

    @Override
    public String toString() {
        return "MovieDetail{" +
                "d=" + d +
                '}';
    }
}

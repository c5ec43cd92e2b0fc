/*
 * Serializable holder that bundles a movie's MovieInfo, its list of play sources and the id of the
 * source being played, with EXTRA_MOVIE_INFO_BAG as its key constant.
 */
package com.lorvinex.ttkvod.play;

import com.lorvinex.entity.MovieInfo;
import com.lorvinex.entity.MoviePlayData;

import java.io.Serializable;
import java.util.List;

public class MovieInfoBag implements Serializable {

    public static final String EXTRA_MOVIE_INFO_BAG = "extra_movie_info";
    private MovieInfo cMovieInfo;
    private List<MoviePlayData.PlayData> cPlayDatas;
    /**
     * Public and separate from the getters; toString leaves it out.
     */
    public int playingSourceId;

    public void setMovieInfo(MovieInfo movieInfo) {
        this.cMovieInfo = movieInfo;
    }

    public MovieInfo getMovieInfo() {
        return cMovieInfo;
    }

    public void setMoviePlayData(List<MoviePlayData.PlayData> playDatas) {
        this.cPlayDatas = playDatas;
    }

    public List<MoviePlayData.PlayData> getMoviePlayData() {
        return cPlayDatas;
    }

    @Override
    public String toString() {
        return "MovieInfoBag{" +
                "cMovieInfo=" + cMovieInfo +
                ", cPlayDatas=" + cPlayDatas +
                '}';
    }
}

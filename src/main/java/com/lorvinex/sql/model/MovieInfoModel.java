/*
 * Caches movie details in movie_info through the shared ShareDBHelper. Existence checks go through
 * the inherited get, and deletes go through raw SQL on the id column.
 */
package com.lorvinex.sql.model;

import android.content.Context;

import com.lorvinex.entity.MovieInfo;
import com.lorvinex.sql.BaseDaoImpl;
import com.lorvinex.sql.ShareDBHelper;

public class MovieInfoModel extends BaseDaoImpl<MovieInfo> {

    public static final String TABLE_NAME = "movie_info";

    public MovieInfoModel(Context context) {
        super(new ShareDBHelper(context), MovieInfo.class);
    }


    /**
     * A movie counts as present exactly when the inherited get(mid) returns a non-null object.
     */
    public boolean isMovieExist(int mid){
       MovieInfo movieInfo = get(mid);
        if(movieInfo == null){
            return false;
        }
        return true;
    }

    @Override
    public void delete(int id) {
        execSql(" delete from movie_info where id = ? ", new String[] { String.valueOf(id) });
    }
}

/*
 * Keeps one user's favourite movies in movie_fav, using a DBHelper built for the given uid.
 * Existence checks and deletes run raw SQL keyed on movie_id, and select turns the stored rows
 * into bare MovieInfo objects.
 */
package com.lorvinex.sql.model;

import android.content.Context;

import com.lorvinex.entity.FavMovie;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.sql.BaseDaoImpl;
import com.lorvinex.sql.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class FavMovieModel extends BaseDaoImpl<FavMovie>{

    public static final String TABLE_NAME = "movie_fav";

    public static final String MOVIE_ID = "movie_id";

    public static final String TIME = "time";
    private Context context;

    private int mUid;
    public FavMovieModel(Context context, int uid) {
		super(new DBHelper(context, uid), FavMovie.class);
		this.context = context;
		this.mUid = uid;
	}

	public int getUid() {
		return mUid;
	}

    /**
     * Reports whether any favourite row has this movie_id, by handing the query to the inherited
     * isExist.
     */
    public boolean isExit(int id) {
		return isExist(" select * from movie_fav where movie_id = ?", new String[] { String.valueOf(id) });
    }

    @Override
    public void delete(int id) {
        // Overrides the inherited delete so that the id is matched against movie_id.
        execSql(" delete from movie_fav where movie_id = ? ", new String[] { String.valueOf(id) });
    }

    /**
     * Each MovieInfo carries only the movie id and its favourite time. When find returns null, the
     * result is an empty list.
     */
    public List<MovieInfo> select() {
    	List<FavMovie> listFav = find();
        List<MovieInfo> movies = new ArrayList<>();
        if (listFav != null) {
            System.out.println(listFav.toString());
            for (int i = 0; i < listFav.size(); i++) {
            	MovieInfo movieInfo = new MovieInfo();
            	movieInfo.setId(listFav.get(i).getMovieId());
            	movieInfo.setFavTime(listFav.get(i).getTime());
                movies.add(movieInfo);
            }
        }
        return movies;
    }


}

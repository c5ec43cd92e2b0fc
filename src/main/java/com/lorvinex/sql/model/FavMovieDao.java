/*
 * Typed data-access interface for FavMovie rows that adds nothing beyond BaseDao.
 */
package com.lorvinex.sql.model;

import com.lorvinex.entity.FavMovie;
import com.lorvinex.sql.BaseDao;

public interface FavMovieDao extends BaseDao<FavMovie>{

}

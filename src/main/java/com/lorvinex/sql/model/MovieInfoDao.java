/*
 * Typed data-access interface for MovieInfo rows that adds nothing beyond BaseDao.
 */
package com.lorvinex.sql.model;

import com.lorvinex.entity.MovieInfo;
import com.lorvinex.sql.BaseDao;

public interface MovieInfoDao extends BaseDao<MovieInfo>{

}

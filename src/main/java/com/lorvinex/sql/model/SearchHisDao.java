/*
 * Typed data-access interface for SearchHis rows that adds nothing beyond BaseDao.
 */
package com.lorvinex.sql.model;

import com.lorvinex.entity.SearchHis;
import com.lorvinex.sql.BaseDao;

public interface SearchHisDao extends BaseDao<SearchHis> {

}

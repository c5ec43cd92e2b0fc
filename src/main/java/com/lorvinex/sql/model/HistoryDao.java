/*
 * Typed data-access interface for History rows that adds nothing beyond BaseDao.
 */
package com.lorvinex.sql.model;

import com.lorvinex.entity.History;
import com.lorvinex.sql.BaseDao;

public interface HistoryDao extends BaseDao<History> {

}

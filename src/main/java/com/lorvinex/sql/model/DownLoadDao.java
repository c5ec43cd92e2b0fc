/*
 * Typed data-access interface for Download rows that adds nothing beyond BaseDao.
 */
package com.lorvinex.sql.model;

import com.lorvinex.entity.Download;
import com.lorvinex.sql.BaseDao;

public interface DownLoadDao extends BaseDao<Download>{

}

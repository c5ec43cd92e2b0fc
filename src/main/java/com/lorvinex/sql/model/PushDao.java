/*
 * Typed data-access interface for PushMessage rows that adds nothing beyond BaseDao.
 */
package com.lorvinex.sql.model;

import com.lorvinex.entity.push.PushMessage;
import com.lorvinex.sql.BaseDao;

public interface PushDao extends BaseDao<PushMessage> {

}

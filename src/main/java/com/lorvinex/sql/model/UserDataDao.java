/*
 * Typed data-access interface for TTKAccount rows that adds nothing beyond BaseDao.
 */
package com.lorvinex.sql.model;

import com.lorvinex.entity.TTKAccount;
import com.lorvinex.sql.BaseDao;

public interface UserDataDao extends BaseDao<TTKAccount> {

}

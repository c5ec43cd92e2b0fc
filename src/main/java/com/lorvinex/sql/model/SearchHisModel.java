/*
 * Holds one user's search history in search_his, using a DBHelper built for the uid. It adds only
 * the table's column names, a builder for its creation SQL and the uid to the inherited DAO.
 */
package com.lorvinex.sql.model;

import android.content.Context;

import com.lorvinex.entity.SearchHis;
import com.lorvinex.sql.BaseDaoImpl;
import com.lorvinex.sql.DBHelper;

public class SearchHisModel extends BaseDaoImpl<SearchHis> {

    public static final String TABLE_NAME = "search_his";

    public static final String ID = "id";

    public static final String TIME = "time";
    public static final String NAME = "name";

    public static final String RESERVE_1 = "RESERVE_1";
    public static final String RESERVE_2 = "RESERVE_2";
    public static final String RESERVE_3 = "RESERVE_3";
    public static final String RESERVE_4 = "RESERVE_4";
    public static final String RESERVE_5 = "RESERVE_5";
    public static final String RESERVE_6 = "RESERVE_6";

    /**
     * IF NOT EXISTS makes the statement a no-op when the table is already there. id
     * autoincrements, time and RESERVE_1 to RESERVE_3 default to 0, name holds up to 100
     * characters, and RESERVE_4 to RESERVE_6 are text.
     */
    public static String createSql() {
        String sql = "create table IF NOT EXISTS " + TABLE_NAME + " ("
                + ID + " integer primary key autoincrement,"
                + TIME + " integer default 0,"
                + NAME + " varchar(100),"
                + RESERVE_1 + " integer default 0,"
                + RESERVE_2 + " integer default 0,"
                + RESERVE_3 + " integer default 0,"
                + RESERVE_4 + " text,"
                + RESERVE_5 + " text,"
                + RESERVE_6 + " text"
                + ")";
        return sql;
    }

    /**
     * Set once by the constructor and read through getUid.
     */
    int uid;

    public int getUid() {
        return uid;
    }

    public SearchHisModel(Context context, int uid) {
        super(new DBHelper(context, uid), SearchHis.class);
        this.uid = uid;
    }
}

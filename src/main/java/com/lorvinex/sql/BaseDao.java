/*
 * Declares a generic data-access contract for entity type T over an SQLiteOpenHelper. It covers
 * lookup by integer id, listing, filtered or raw SQL queries, string-map results, insert, update,
 * delete and existence checks.
 */
package com.lorvinex.sql;

import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;
import java.util.Map;

/**
 * 基本Dao
 */
public interface BaseDao<T> {
	public SQLiteOpenHelper getDbHelper();

	public T get(int id);

	public List<T> find();

	/**
	 * Argument order matches SQLiteDatabase.query, after the table name.
	 */
	public List<T> find(String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit);

	public List<T> rawQuery(String sql, String[] selectionArgs);

	public List<Map<String, String>> query2MapList(String sql,
			String[] selectionArgs);

	public long insert(T t);

	public long insert(T t, boolean ignore);

	public void update(T t);

	public void execSql(String sql, Object[] bindArgs);

	/**
	 * 删除
	 */
	public void delete(int id);

	/**
	 * 删除
	 */
	public void delete(Integer... id);

	/**
	 * 是否存在
	 */
	public boolean isExist(String selection, String[] selectionArgs);


}

/*
 * Maps the rows of one SQLite table to instances of a model class by reflection. The constructor
 * resolves the table name, the column fields and the key once. find, get and rawQuery turn a
 * cursor into entities through getListFromCursor; insert and update go the other way through
 * setContentValues and putValue. Every database operation catches its exceptions, logs them and
 * returns an empty list, -1, false or nothing instead of throwing, so a caller cannot tell a
 * failure from an empty result.
 */
package com.lorvinex.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DAO over one annotated model class: the table comes from @Table, the columns from the @Column
 * fields of the class and its direct superclass, and the key from the @Id field (a class may have
 * none, e.g. History). Each call opens the helper's database and closes it again.
 */
public class BaseDaoImpl<T> implements BaseDao<T> {
	private static final String TAG = "BaseDaoImpl";

	protected SQLiteOpenHelper dbHelper;
	protected String tableName;
	protected String idColumn;
	private Class<T> clazz;
	private List<Field> allFields;
	private Field idField;

	public BaseDaoImpl(SQLiteOpenHelper dbHelper, Class<T> clazz) {
		this.dbHelper = dbHelper;
		this.clazz = clazz;
		// The class must carry @Table; without it getAnnotation returns null and this line throws
		// NullPointerException.
		this.tableName = clazz.getAnnotation(Table.class).name();
		// The class's own fields come before its superclass's fields, so an @Id declared in the
		// class wins over one declared in the superclass.
		this.allFields = TableHelper.joinFields(clazz.getDeclaredFields(),
				clazz.getSuperclass().getDeclaredFields());
		for (Field field : allFields) {
			// Opening each field once here lets the later field.get and field.set calls reach
			// private fields.
			field.setAccessible(true);
			if (idField == null && field.isAnnotationPresent(Id.class)) {
				idField = field;
				idColumn = field.getAnnotation(Column.class).name();
			}
		}
	}

	@Override
	public SQLiteOpenHelper getDbHelper() {
		return dbHelper;
	}

	@Override
	public T get(int id) {
		// The id is bound as a string argument; only the first row is used, and null comes back
		// both when no row matches and when the query failed.
		List<T> list = find(null, idColumn + " = ?", new String[] { Integer.toString(id) }, null,
				null, null, null);
		return list.size() > 0 ? list.get(0) : null;
	}

	@Override
	public List<T> find() {
		return find(null, null, null, null, null, null, null);
	}

	@Override
	public List<T> find(String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			Cursor cursor = db.query(tableName, columns, selection, selectionArgs, groupBy, having,
					orderBy, limit == null ? null : limit.trim());
			// getListFromCursor closes the cursor itself, so it is not closed here.
			return getListFromCursor(cursor);
		} catch (Exception e) {
			Log.e(TAG, "[find] from DB Exception", e);
			return new ArrayList<T>();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	@Override
	public List<T> rawQuery(String sql, String[] selectionArgs) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			return getListFromCursor(db.rawQuery(sql, selectionArgs));
		} catch (Exception e) {
			Log.e(TAG, "[rawQuery] from DB Exception", e);
			return new ArrayList<T>();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Each row becomes a map from the lower-cased column name to the value read as a string, so a
	 * column "Title" holding 3 yields the entry "title" -> "3".
	 */
	@Override
	public List<Map<String, String>> query2MapList(String sql, String[] selectionArgs) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery(sql, selectionArgs);
			while (cursor.moveToNext()) {
				Map<String, String> map = new HashMap<String, String>();
				for (String name : cursor.getColumnNames()) {
					map.put(name.toLowerCase(), cursor.getString(cursor.getColumnIndex(name)));
				}
				list.add(map);
			}
		} catch (Exception e) {
			// Rows read before the failure stay in the returned list.
			Log.e(TAG, "[query2MapList] from DB Exception", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return list;
	}

	@Override
	public long insert(T t) {
		// Defaults to leaving an auto-increment key for SQLite to assign.
		return insert(t, true);
	}

	/**
	 * With ignore the key is left for SQLite to assign, but only when @Id is auto-increment;
	 * without it the entity's key value is written as well.
	 */
	@Override
	public long insert(T t, boolean ignore) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			setContentValues(t, cv, ignore ? 1 : 0, 0);
			// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
			return db.insert(tableName, null, cv);
		} catch (Exception e) {
			Log.e(TAG, "[insert] into DB Exception", e);
			return -1;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	@Override
	public void update(T t) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			// type 1 keeps an auto-increment key out of the SET values; the string that
			// setContentValues returns is not used here.
			setContentValues(t, cv, 1, 1);
			db.update(tableName, cv, idColumn + " = ?",
					new String[] { String.valueOf(idField.get(t)) });
		} catch (Exception e) {
			Log.e(TAG, "[update] DB Exception", e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	@Override
	public void execSql(String sql, Object[] bindArgs) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			// The execSQL overload that takes bind arguments rejects a null array, so the plain
			// form is used in that case.
			if (bindArgs == null) {
				db.execSQL(sql);
			} else {
				db.execSQL(sql, bindArgs);
			}
		} catch (Exception e) {
			Log.e(TAG, "[execSql] DB Exception", e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	@Override
	public void delete(int id) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.delete(tableName, idColumn + " = ?", new String[] { Integer.toString(id) });
		} catch (Exception e) {
			Log.e(TAG, "[delete] DB Exception", e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	@Override
	public void delete(Integer... ids) {
		// A null or empty array returns before any SQL is built, so no "IN ()" clause is ever
		// sent.
		if (ids == null || ids.length == 0) {
			return;
		}
		StringBuilder in = new StringBuilder();
		String[] args = new String[ids.length];
		// For ids {3, 5, 9} this builds "?,?,?" with the arguments {"3", "5", "9"}, giving the
		// clause "key IN (?,?,?)".
		for (int i = 0; i < ids.length; i++) {
			in.append(i == 0 ? "?" : ",?");
			args[i] = String.valueOf(ids[i]);
		}
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.delete(tableName, idColumn + " IN (" + in + ")", args);
		} catch (Exception e) {
			Log.e(TAG, "[delete] DB Exception", e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * sql is a whole SELECT statement; true when it returns at least one row.
	 */
	@Override
	public boolean isExist(String sql, String[] selectionArgs) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery(sql, selectionArgs);
			return cursor.getCount() > 0;
		} catch (Exception e) {
			Log.e(TAG, "[isExist] DB Exception", e);
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Deletes every row of the table.
	 */
	public void clearTable() {
		// Goes through execSql, so a failure is only logged.
		execSql("DELETE FROM " + tableName, null);
	}

	/**
	 * Puts the entity's column values into cv. type 1 leaves out an auto-increment key, type 0
	 * writes every column. For method 0 (insert) it returns "(c1,c2) values('v1','v2')", for any
	 * other method "c1='v1',c2='v2'"; quotes in values are doubled.
	 */
	protected String setContentValues(T entity, ContentValues cv, int type, int method)
			throws IllegalAccessException {
		StringBuilder names = new StringBuilder();
		StringBuilder values = new StringBuilder();
		StringBuilder sets = new StringBuilder();
		for (Field field : allFields) {
			// A field is skipped only when all three hold: type is 1, the field is the key, and
			// the key is auto-increment.
			if (type == 1 && field == idField && field.getAnnotation(Id.class).autoincrement()) {
				continue;
			}
			String name = field.getAnnotation(Column.class).name();
			Object value = field.get(entity);
			putValue(cv, name, value);
			// null becomes an unquoted NULL; any other value is quoted, with inner quotes doubled,
			// so "it's" becomes 'it''s'.
			String text = value == null ? "NULL" : "'" + toText(value).replace("'", "''") + "'";
			// A comma goes before every column except the first.
			if (names.length() > 0) {
				names.append(",");
				values.append(",");
				sets.append(",");
			}
			names.append(name);
			values.append(text);
			sets.append(name).append("=").append(text);
		}
		if (method == 0) {
			return "(" + names + ") values(" + values + ")";
		}
		return sets.toString();
	}

	/**
	 * Renders Date and Boolean the same way putValue stores them, as milliseconds and 1/0, so the
	 * text form matches the ContentValues.
	 */
	private static String toText(Object value) {
		if (value instanceof Date) {
			return String.valueOf(((Date) value).getTime());
		}
		if (value instanceof Boolean) {
			return ((Boolean) value) ? "1" : "0";
		}
		return String.valueOf(value);
	}

	/**
	 * A type not matched below, such as a Character, is stored as its toString text.
	 */
	private static void putValue(ContentValues cv, String name, Object value) {
		if (value == null) {
			cv.putNull(name);
		} else if (value instanceof Integer) {
			cv.put(name, (Integer) value);
		} else if (value instanceof Long) {
			cv.put(name, (Long) value);
		} else if (value instanceof Short) {
			cv.put(name, (Short) value);
		} else if (value instanceof Float) {
			cv.put(name, (Float) value);
		} else if (value instanceof Double) {
			cv.put(name, (Double) value);
		} else if (value instanceof Boolean) {
			cv.put(name, ((Boolean) value) ? 1 : 0);
		} else if (value instanceof Date) {
			cv.put(name, ((Date) value).getTime());
		} else if (value instanceof byte[]) {
			cv.put(name, (byte[]) value);
		} else {
			cv.put(name, value.toString());
		}
	}

	/**
	 * One entity per row; columns the cursor lacks are left at their defaults. Closes the cursor.
	 */
	private List<T> getListFromCursor(Cursor cursor) throws IllegalAccessException,
			InstantiationException {
		List<T> list = new ArrayList<T>();
		try {
			while (cursor.moveToNext()) {
				// Each row gets a fresh instance, so fields that are not set keep the values the
				// no-arg constructor gives them.
				T entity = newEntity();
				for (Field field : allFields) {
					int i = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
					// A column the cursor lacks, or an SQL NULL, leaves the field untouched.
					if (i < 0 || cursor.isNull(i)) {
						continue;
					}
					Class<?> fieldType = field.getType();
					if (int.class == fieldType || Integer.class == fieldType) {
						field.set(entity, cursor.getInt(i));
					} else if (String.class == fieldType) {
						field.set(entity, cursor.getString(i));
					} else if (long.class == fieldType || Long.class == fieldType) {
						field.set(entity, cursor.getLong(i));
					} else if (float.class == fieldType || Float.class == fieldType) {
						field.set(entity, cursor.getFloat(i));
					} else if (short.class == fieldType || Short.class == fieldType) {
						field.set(entity, cursor.getShort(i));
					} else if (double.class == fieldType || Double.class == fieldType) {
						field.set(entity, cursor.getDouble(i));
					} else if (boolean.class == fieldType || Boolean.class == fieldType) {
						// Any non-zero integer reads as true, matching the 1/0 that putValue
						// writes.
						field.set(entity, cursor.getInt(i) != 0);
					} else if (Date.class == fieldType) {
						// Rebuilds the Date from the milliseconds that putValue stored.
						field.set(entity, new Date(cursor.getLong(i)));
					} else if (byte[].class == fieldType) {
						field.set(entity, cursor.getBlob(i));
					} else if (char.class == fieldType || Character.class == fieldType) {
						// Only the first character is kept; an empty string leaves the field at
						// its default.
						String c = cursor.getString(i);
						if (c != null && c.length() > 0) {
							field.set(entity, Character.valueOf(c.charAt(0)));
						}
					}
				}
				list.add(entity);
			}
		} finally {
			// Closes the cursor even when a reflective set throws.
			cursor.close();
		}
		return list;
	}

	/**
	 * Uses the declared no-arg constructor even when it is private. A missing constructor, or one
	 * that throws, surfaces as InstantiationException with the class name or the cause's text.
	 */
	private T newEntity() throws IllegalAccessException, InstantiationException {
		try {
			java.lang.reflect.Constructor<T> c = clazz.getDeclaredConstructor();
			c.setAccessible(true);
			return c.newInstance();
		} catch (NoSuchMethodException e) {
			throw new InstantiationException(clazz.getName() + " has no no-arg constructor");
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw new InstantiationException(e.getCause().toString());
		}
	}
}

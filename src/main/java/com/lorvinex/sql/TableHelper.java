package com.lorvinex.sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Builds and inspects tables from the @Table / @Column / @Id annotations of the model classes.
 */
public class TableHelper {
	private static final String TAG = "TableHelper";

	public static void createTablesByClasses(SQLiteDatabase db, Class<?>[] clazzs) {
		for (Class<?> clazz : clazzs) {
			createTable(db, clazz);
		}
	}

	/**
	 * CREATE TABLE IF NOT EXISTS from the @Column fields of the class and its direct superclass.
	 * Column.isUnique is not written as UNIQUE: History marks movie_id unique although a live entry
	 * and a movie entry may share that id (HistoryModel replaces by id and type itself).
	 */
	public static void createTable(SQLiteDatabase db, Class<?> clazz) {
		Table table = clazz.getAnnotation(Table.class);
		List<Field> fields = joinFields(clazz.getDeclaredFields(),
				clazz.getSuperclass().getDeclaredFields());
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
		sql.append(table.name()).append(" (");
		for (int i = 0; i < fields.size(); i++) {
			Field field = fields.get(i);
			Column column = field.getAnnotation(Column.class);
			String type = TextUtils.isEmpty(column.type()) ? getColumnType(field.getType())
					: column.type();
			if (i > 0) {
				sql.append(", ");
			}
			sql.append(column.name()).append(" ");
			Id id = field.getAnnotation(Id.class);
			if (id != null && id.autoincrement()) {
				sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
				continue;
			}
			sql.append(type);
			if (column.length() > 0) {
				sql.append("(").append(column.length()).append(")");
			}
			if (id != null) {
				sql.append(" PRIMARY KEY");
			}
		}
		sql.append(")");
		Log.d(TAG, sql.toString());
		db.execSQL(sql.toString());
	}

	/**
	 * User tables of the database; SQLite's and Android's own tables are left out so that
	 * MyDBHelper never drops them.
	 */
	public static List<String> getTables(SQLiteDatabase db) {
		List<String> tables = new ArrayList<String>();
		Cursor cursor = db.rawQuery(
				"SELECT name FROM sqlite_master WHERE type = ? AND name NOT IN (?, ?) AND name NOT LIKE ?",
				new String[] { "table", "android_metadata", "sqlite_sequence", "sqlite_%" });
		try {
			while (cursor.moveToNext()) {
				tables.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		return tables;
	}

	public static List<String> getColumns(SQLiteDatabase db, String tableName) {
		List<String> columns = new ArrayList<String>();
		Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
		try {
			int nameIndex = cursor.getColumnIndex("name");
			while (cursor.moveToNext()) {
				columns.add(cursor.getString(nameIndex));
			}
		} finally {
			cursor.close();
		}
		return columns;
	}

	/**
	 * The @Column fields of a class and of its superclass; a column name declared in both is taken
	 * from the class itself.
	 */
	public static List<Field> joinFields(Field[] fields1, Field[] fields2) {
		List<Field> list = new ArrayList<Field>();
		List<String> names = new ArrayList<String>();
		addColumnFields(fields1, list, names);
		if (fields2 != null) {
			addColumnFields(fields2, list, names);
		}
		return list;
	}

	private static void addColumnFields(Field[] fields, List<Field> list, List<String> names) {
		for (Field field : fields) {
			Column column = field.getAnnotation(Column.class);
			if (column == null || names.contains(column.name())) {
				continue;
			}
			names.add(column.name());
			list.add(field);
		}
	}

	public static String getColumnType(Class<?> fieldType) {
		if (String.class == fieldType || char.class == fieldType || Character.class == fieldType) {
			return "TEXT";
		}
		if (int.class == fieldType || Integer.class == fieldType || long.class == fieldType
				|| Long.class == fieldType || short.class == fieldType || Short.class == fieldType
				|| boolean.class == fieldType || Boolean.class == fieldType
				|| Date.class == fieldType) {
			return "INTEGER";
		}
		if (float.class == fieldType || Float.class == fieldType || double.class == fieldType
				|| Double.class == fieldType) {
			return "REAL";
		}
		if (byte[].class == fieldType) {
			return "BLOB";
		}
		return "TEXT";
	}
}

/*
 * Builds and migrates a SQLite schema from the model classes given at construction, and saves and
 * restores download and favourite rows as JSON lines in private app files. On a version change,
 * onUpgrade reconciles the existing schema with the models by matching each @Table name. It drops
 * tables that no model names, adds missing @Column columns to tables that are still named, and
 * creates tables for new models. The static helpers read old rows from a cursor into entities by
 * reflection and write them to "downloadTemp" or "favTemp", one Gson record per line. The matching
 * restore methods read those same files back through the model classes and then delete them.
 */
package com.lorvinex.sql;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.lorvinex.entity.Download;
import com.lorvinex.entity.FavMovie;
import com.lorvinex.sql.model.DownLoadModel;
import com.lorvinex.sql.model.FavMovieModel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.sql.Blob;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class MyDBHelper extends SQLiteOpenHelper {
	private final static String TAG = "MyDBHelper";
	private Class<?> modelClasses[];
	private Context mContext;

	public MyDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
			Class<?> modelClasses[]) {
		super(context, name, factory, version);
		this.modelClasses = modelClasses;
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		TableHelper.createTablesByClasses(db, modelClasses);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// When the given database is closed, a writable one is opened here and closed again after
		// the migration; otherwise the caller's open handle is used and left open.
		if (!db.isOpen()) {
			db = getWritableDatabase();
			updateDatabase(db);
			db.close();
		} else {
			updateDatabase(db);
		}
	}

	/**
	 * 更新数据库
	 * 
	 * @param db
	 */
	private void updateDatabase(SQLiteDatabase db) {
		// A null or empty table list ends the migration at once, so in that case no new model's
		// table is created here either.
		List<String> tables = TableHelper.getTables(db);
		if (tables == null || tables.size() == 0) {
			return;
		}
		// 删除旧表
		for (Iterator<String> iterator = tables.iterator(); iterator.hasNext();) {
			String oldTable = iterator.next();
			boolean isOldRemoved = true;// 表是否删除标志
			// 如果不存在于新版本，删除旧表
			for (int i = 0; i < modelClasses.length; i++) {
				Table table = modelClasses[i].getAnnotation(Table.class);

				if (oldTable.equals(table.name())) {
					isOldRemoved = false;
					break;
				}
			}
			if (isOldRemoved) {
				String dropTable = "DROP TABLE IF EXISTS " + oldTable;
				db.execSQL(dropTable);
				iterator.remove();
			}
		}
		// 更新或创建新版本表
		for (int i = 0; i < modelClasses.length; i++) {
			Table table = modelClasses[i].getAnnotation(Table.class);

			String newTable = table.name();
			boolean isNewTableExist = false;
			// 如果已经存在，更新表
			for (int j = 0; j < tables.size(); j++) {
				if (newTable.equals(tables.get(j))) {
					isNewTableExist = true;
					break;
				}
			}
			if (isNewTableExist) {
				List<String> column = TableHelper.getColumns(db, newTable);
				List<Field> allFields = TableHelper.joinFields(modelClasses[i].getDeclaredFields(),
						modelClasses[i].getSuperclass().getDeclaredFields());
				// A table with no readable columns, or a model with no fields, is left unchanged.
				if (column == null || column.size() == 0 || allFields == null
						|| allFields.size() == 0) {
					continue;
				}
				// Columns are only added, never removed, and only for fields whose @Column name is
				// missing from the table. For example, a table with 5 columns and a model with
				// 6 fields gets the one field whose @Column name is missing. A rename adds the new
				// column and keeps the old one.
				updateTableAddColumn(db, newTable, column, allFields);
			} else {
				TableHelper.createTable(db, modelClasses[i]);
			}
		}
	}

	/**
	 * 更新表变化：向表添加新字段
	 * 
	 * @param db
	 * @param tableName
	 * @param columns
	 * @param fields
	 */
	private void updateTableAddColumn(SQLiteDatabase db, String tableName, List<String> columns,
			List<Field> fields) {
		// All ALTERs for one table share a transaction: if any statement throws, the error is only
		// logged, and endTransaction without setTransactionSuccessful rolls back every column
		// added for that table.
		try {
			db.beginTransaction();
			List<Field> addColumn = findAddColumns(columns, fields);
			for (Field field : addColumn) {
				String columnType = TableHelper.getColumnType(field.getType());
				String defValue = null;
				// Only INTEGER or INT columns get a default of 0, so existing rows read 0 instead
				// of NULL. Columns of other types get no default clause.
				if ("INTEGER".equals(columnType) || "INT".equals(columnType)) {
					defValue = " default 0";
				}
				StringBuilder sql = new StringBuilder();
				if (TextUtils.isEmpty(defValue)) {
					sql.append("ALTER TABLE " + tableName + " ADD "
							+ field.getAnnotation(Column.class).name() + " " + columnType);
				} else {
					sql.append("ALTER TABLE " + tableName + " ADD "
							+ field.getAnnotation(Column.class).name() + " " + columnType
							+ defValue);
				}

				db.execSQL(sql.toString());
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, "数据库表更新出错", e);
		} finally {
			db.endTransaction();
		}
	}

	private List<Field> findAddColumns(List<String> oldColumn, List<Field> fields) {
		List<Field> addColumns = new ArrayList<Field>();
		for (Field field : fields) {
			boolean isAdd = true;
			for (String column : oldColumn) {
				if (field.getAnnotation(Column.class).name().equals(column)) {
					isAdd = false;
					break;
				}
			}
			if (isAdd) {
				addColumns.add(field);
			}
		}
		return addColumns;
	}

	private List<String> findCommonColumns(List<String> oldColumn, List<Field> fields) {
		for (Iterator<String> iterator = oldColumn.iterator(); iterator.hasNext();) {
			String columnName = iterator.next();
			boolean isExist = false;
			for (Field field : fields) {
				Column column = field.getAnnotation(Column.class);
				if (columnName.equals(column.name())) {
					isExist = true;
					break;
				}
			}
			if (!isExist) {
				iterator.remove();
			}
		}
		return oldColumn;
	}

	/**
	 * 更新表变化：删除旧字段
	 * 
	 * @param db
	 * @param tableName
	 * @param modelClass
	 * @param columns
	 * @param fields
	 */
	private void updateTable(SQLiteDatabase db, String tableName, Class modelClass,
			List<String> columns, List<Field> fields) {
		// Rename, create, copy and drop run in one transaction, so a failure at any step also
		// rolls back the rename and leaves the original table as it was.
		try {
			db.beginTransaction();
			// 重命名原表为临时表
			String tempTable = tableName + "_temp";
			String alertTableNmae = "ALTER TABLE " + tableName + " RENAME TO " + tempTable;
			db.execSQL(alertTableNmae);
			// 新建表
			TableHelper.createTable(db, modelClass);
			List<String> commonColumn = findCommonColumns(columns, fields);
			StringBuilder builder = new StringBuilder();
			// Joins the names with commas and no trailing one, so [id, name] becomes "id,name".
			for (int i = 0; i < commonColumn.size(); i++) {
				if (i == commonColumn.size() - 1) {
					builder.append(commonColumn.get(i));
				} else {
					builder.append(commonColumn.get(i) + ",");
				}
			}
			// 还原数据
			String insertData = "INSERT INTO " + tableName + " (" + builder.toString()
					+ ")  SELECT " + builder.toString() + " FROM " + tempTable;
			db.execSQL(insertData);
			// 删除临时表
			String dropTemp = "DROP TABLE IF EXISTS " + tempTable;
			db.execSQL(dropTemp);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, "数据库表更新出错", e);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 获得数据库名称，如：test.db
	 * 
	 * @param db
	 * @return
	 */
	private String getDBName(SQLiteDatabase db) {
		// A null database gives "". Otherwise the text after the last '/' is returned, so
		// "/data/x/databases/test.db" gives "test.db".
		if (db == null) {
			return "";
		}
		String path = db.getPath();
		String dbName = path.substring(path.lastIndexOf("/") + 1);
		return dbName;
	}

	public static void writeDownloadToTempFile(Context context, List<Download> list) {
		// A null or empty list returns before the file is opened, so an existing file from an
		// earlier call stays as it was.
		if (list == null || list.size() == 0) {
			return;
		}
		FileOutputStream fos = null;
		BufferedWriter bw = null;
		try {
			// MODE_PRIVATE replaces any earlier file content rather than appending to it.
			fos = context.openFileOutput("downloadTemp", Context.MODE_PRIVATE);
			bw = new BufferedWriter(new OutputStreamWriter(fos, "UTF-8"));
			for (Download d : list) {
				String json = downloadToJson(d);
				// Each record ends with a tab and a newline. readLine in restoreDownload strips
				// only the newline, so the tab reaches the JSON parse.
				bw.write(json + "\t\n");
			}
		} catch (Exception e) {
			// Failures are only printed, so a file cut short by an error may still be left on disk
			// for restore to read.
			e.printStackTrace();
		} finally {
			// Closing the writer flushes buffered text first. The stream is closed on its own in
			// case the writer was never built.
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static void writeFavMovieToTempFile(Context context, List<FavMovie> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		FileOutputStream fos = null;
		BufferedWriter bw = null;
		try {
			fos = context.openFileOutput("favTemp", Context.MODE_PRIVATE);
			bw = new BufferedWriter(new OutputStreamWriter(fos, "UTF-8"));
			for (FavMovie favMovie : list) {
				String json = favMovieToJson(favMovie);
				bw.write(json + "\t\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}

	}

	public static List<Download> getOldDownloadFromCursor(Cursor cursor) {
		try {
			List<Download> list = new ArrayList<Download>();
			List<Field> fields = TableHelper
					.joinFields(Download.class.getDeclaredFields(),
							Download.class.getSuperclass().getDeclaredFields());
			while (cursor.moveToNext()) {
				Download d = new Download();
				for (Field field : fields) {
					if (field.isAnnotationPresent(Column.class)) {
						Column column = field.getAnnotation(Column.class);
						// 获得私有变量权限来设置或获取其值
						field.setAccessible(true);
						Class<?> fieldType = field.getType();
						// getColumnIndex gives -1 for a name the cursor lacks, such as a column
						// added in a newer schema, and that field is skipped.
						int i = cursor.getColumnIndex(column.name());
						// get不到的忽略
						if (i < 0) {
							continue;
						}
						if (int.class == fieldType || Integer.class == fieldType) {
							field.set(d, cursor.getInt(i));
						} else if (String.class == fieldType) {
							field.set(d, cursor.getString(i));
						} else if (long.class == fieldType || Long.class == fieldType) {
							field.set(d, cursor.getLong(i));
						} else if (float.class == fieldType || Float.class == fieldType) {
							field.set(d, cursor.getFloat(i));
						} else if (short.class == fieldType || Short.class == fieldType) {
							field.set(d, cursor.getShort(i));
						} else if (double.class == fieldType || Double.class == fieldType) {
							field.set(d, cursor.getDouble(i));
						} else if (Date.class == fieldType) {
							// The column holds epoch milliseconds, so a stored 0 becomes 1 January
							// 1970 UTC.
							Date date = new Date();
							date.setTime(cursor.getLong(i));
							field.set(d, date);
						} else if (Blob.class == fieldType) {
							field.set(d, cursor.getBlob(i));
						} else if (char.class == fieldType) {
							// Only the first character is kept, so "abc" gives 'a'. A null or
							// empty string leaves the field unchanged.
							String c = cursor.getString(i);
							if (c != null && c.length() > 0) {
								field.set(d, Character.valueOf(c.charAt(0)));
							}
						}
					}

				}
				list.add(d);

			}
			return list;
		} catch (IllegalAccessException e) {
		} finally {
			// The cursor is closed even on success, so callers must not read from it afterwards.
			cursor.close();
		}
		// Reached only after an IllegalAccessException, so null means reflection failed, not that
		// there were no rows (that gives an empty list).
		return null;
	}

	/**
	 * Same reflective mapping as getOldDownloadFromCursor, applied to FavMovie and its superclass
	 * fields.
	 */
	public static List<FavMovie> getOldFavFromCursor(Cursor cursor) {
		try {
			List<FavMovie> list = new ArrayList<FavMovie>();
			List<Field> fields = TableHelper.joinFields(FavMovie.class.getDeclaredFields(),
					FavMovie.class.getSuperclass().getDeclaredFields());
			while (cursor.moveToNext()) {
				FavMovie f = new FavMovie();
				for (Field field : fields) {
					if (field.isAnnotationPresent(Column.class)) {
						Column column = field.getAnnotation(Column.class);
						// 获得私有变量权限来设置或获取其值
						field.setAccessible(true);
						Class<?> fieldType = field.getType();
						int i = cursor.getColumnIndex(column.name());
						// get不到的忽略
						if (i < 0) {
							continue;
						}
						if (int.class == fieldType || Integer.class == fieldType) {
							field.set(f, cursor.getInt(i));
						} else if (String.class == fieldType) {
							field.set(f, cursor.getString(i));
						} else if (long.class == fieldType || Long.class == fieldType) {
							field.set(f, cursor.getLong(i));
						} else if (float.class == fieldType || Float.class == fieldType) {
							field.set(f, cursor.getFloat(i));
						} else if (short.class == fieldType || Short.class == fieldType) {
							field.set(f, cursor.getShort(i));
						} else if (double.class == fieldType || Double.class == fieldType) {
							field.set(f, cursor.getDouble(i));
						} else if (Date.class == fieldType) {
							Date date = new Date();
							date.setTime(cursor.getLong(i));
							field.set(f, date);
						} else if (Blob.class == fieldType) {
							field.set(f, cursor.getBlob(i));
						} else if (char.class == fieldType) {
							String c = cursor.getString(i);
							if (c != null && c.length() > 0) {
								field.set(f, Character.valueOf(c.charAt(0)));
							}
						}
					}

				}
				list.add(f);

			}
			return list;
		} catch (IllegalAccessException e) {
		} finally {
			cursor.close();
		}
		return null;
	}

	/**
	 * A null entry becomes "", which the writer still emits as a line. jsonToDownload returns null
	 * for it, and restoreDownload then skips it.
	 */
	public static String downloadToJson(Download d) {
		if (d == null) {
			return "";
		}
		Gson gson = new Gson();
		return gson.toJson(d);
	}

	/**
	 * Null or empty input gives null rather than an empty object.
	 */
	public static Download jsonToDownload(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		Gson gson = new Gson();
		return gson.fromJson(json, Download.class);
	}

	/**
	 * As with downloadToJson, a null entry becomes "", and JsonToFavMovie later turns that line
	 * back into null.
	 */
	public static String favMovieToJson(FavMovie f) {
		if (f == null) {
			return "";
		}
		Gson gson = new Gson();
		return gson.toJson(f);
	}

	public static FavMovie JsonToFavMovie(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		Gson gson = new Gson();
		return gson.fromJson(json, FavMovie.class);
	}

	/**
	 * Does nothing when no saved file exists. Each non-empty line is parsed and inserted through
	 * DownLoadModel. The file is deleted only after every line is read without an exception;
	 * otherwise it stays, so a later call starts again from the first line.
	 */
	public static void restoreDownload(Context context) {
		File file = context.getFileStreamPath("downloadTemp");
		if (!file.exists()) {
			return;
		}
		FileReader fr = null;
		BufferedReader br = null;
		DownLoadModel downLoadModel = new DownLoadModel(context);
		try {
			fr = new FileReader(file);
			br = new BufferedReader(fr);
			String content = "";
			while ((content = br.readLine()) != null) {
				Download d = jsonToDownload(content);
				if (d != null) {
					downLoadModel.insert(d, false);
				}
			}
			file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
			if (fr != null) {
				try {
					fr.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Mirrors restoreDownload for "favTemp", inserting each parsed FavMovie through FavMovieModel,
	 * and deletes the file only after a full read.
	 */
	public static void restoreFavMovie(Context context) {
		File file = context.getFileStreamPath("favTemp");
		if (!file.exists()) {
			return;
		}
		FileReader fr = null;
		BufferedReader br = null;
		FavMovieModel favMovieModel = new FavMovieModel(context, 0);
		try {
			fr = new FileReader(file);
			br = new BufferedReader(fr);
			String content = "";
			while ((content = br.readLine()) != null) {
				FavMovie f = JsonToFavMovie(content);
				if (f != null) {
					favMovieModel.insert(f);
				}
			}
			file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
			if (fr != null) {
				try {
					fr.close();
				} catch (IOException e) {
				}
			}
		}

	}
}

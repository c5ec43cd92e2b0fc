/*
 * Opens Share.db at schema version 12 with one table per listed model, so raising DBVERSION runs
 * MyDBHelper's reconciliation against this list.
 */
package com.lorvinex.sql;

import android.content.Context;

import com.lorvinex.entity.Download;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.entity.TTKAccount;

public class ShareDBHelper extends MyDBHelper {

	public ShareDBHelper(Context context) {
		super(context, DBNAME, null, DBVERSION, clazz);
	}

	public static final String DBNAME = "Share.db";
	private static final int DBVERSION = 12;
	private static final Class<?>[] clazz = { TTKAccount.class, MovieInfo.class, Download.class };// 多个

}

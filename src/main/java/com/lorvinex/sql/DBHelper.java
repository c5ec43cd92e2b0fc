/*
 * Gives MyDBHelper a file name, a version and the four entity classes it is handed.
 */
package com.lorvinex.sql;

import android.content.Context;

import com.lorvinex.entity.FavMovie;
import com.lorvinex.entity.History;
import com.lorvinex.entity.SearchHis;
import com.lorvinex.entity.push.PushMessage;

public class DBHelper extends MyDBHelper {
	public static final int DBVERSION = 12;
	public static final String DBNAME = "ttkvod";
	
	
	@SuppressWarnings("unchecked")
	private static final Class<?>[] clazz = new Class<?>[]{
		FavMovie.class, History.class, SearchHis.class, PushMessage.class
	};
	
	public DBHelper(Context context,int userId) {
		// For example, userId 7 opens "ttkvod_7.db" at DBVERSION 12.
		super(context, DBNAME+"_"+userId+".db", null , DBVERSION , clazz);
	}

	public DBHelper(Context context) {
		// The shared "ttkvod.db" stays at version 1, whatever DBVERSION holds.
		super(context, DBNAME+".db", null , 1 , clazz);
	}

	
	
	
}

/*
 * Stores one user's push messages, using a DBHelper built for the uid. Each message is found by
 * passing its type to the inherited get. updataMessage inserts when nothing is found for the type
 * and updates otherwise, and clearUnread resets unread_num for a type with a direct update.
 */
package com.lorvinex.sql.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lorvinex.entity.push.PushMessage;
import com.lorvinex.sql.BaseDaoImpl;
import com.lorvinex.sql.DBHelper;

public class PushModel extends BaseDaoImpl<PushMessage> {

	private int mUid;
	public PushModel(Context context, int uid) {
		super(new DBHelper(context, uid), PushMessage.class);
		this.mUid = uid;
	}

	public int getUid() {
		return mUid;
	}

	/**
	 * A type with no stored message reports 0 unread.
	 */
	public int getUnreadCount(int type){
		PushMessage pm = get(type);
		return pm == null ? 0 : pm.getUnreadNum();
	}

	public void insertMessage(PushMessage pushMessage){
		insert(pushMessage, false);
	}

	/**
	 * Upsert keyed on the message type: the existing row decides between insert and update.
	 */
	public void updataMessage(PushMessage pushMessage){
		PushMessage pm = get(pushMessage.getType());
		if(pm == null){
			insertMessage(pushMessage);
		}else{
			update(pushMessage);
		}
	}

	/**
	 * Errors are printed and swallowed, and the database is closed in every case where it was
	 * opened.
	 */
	public void clearUnread(int type){
		SQLiteDatabase db = null;
		try{
			db = dbHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("unread_num", 0);
			String where = "type = ?";
			String[] whereValue = {Integer.toString(type) };
			db.update(tableName, cv, where, whereValue);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(db != null)
				db.close();
		}
	}

}

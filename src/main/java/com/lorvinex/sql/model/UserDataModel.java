/*
 * Stores TTKAccount records through the generic DAO base, which is backed by a ShareDBHelper. It
 * stamps a cache time on every insert and update, and looks accounts up by uid.
 */
package com.lorvinex.sql.model;

import android.content.Context;

import com.lorvinex.entity.TTKAccount;
import com.lorvinex.sql.BaseDaoImpl;
import com.lorvinex.sql.ShareDBHelper;

public class UserDataModel extends BaseDaoImpl<TTKAccount> {
	
	
	public UserDataModel(Context context) {
		super(new ShareDBHelper(context), TTKAccount.class);
	}
	
	
	public void insertAccount(TTKAccount a){
		// The cache time is in whole seconds since the epoch, cast to int.
		a.setCacheTime((int)(System.currentTimeMillis()/1000));
		insert(a,false);
	}
	
	public TTKAccount findAccount(int uid){
		TTKAccount account = get(uid);
		return account;
	}
	
	public void updateAccount(TTKAccount a){
		a.setCacheTime((int)(System.currentTimeMillis()/1000));
		update(a);
	}
	
	/**
	 * True only when the lookup by uid returns a non-null account.
	 */
	public boolean isAccountExist(int uid){
		TTKAccount account = findAccount(uid);
		return account!=null;
	}
	
}

/*
 * Request callback contract: a result with its cache flag, a lost connection, or an error message.
 */
package com.lorvinex.http;

public interface OnHttpResponseListener {
	public void onSucces(Object obj,boolean isCache);
	public void onNetDisconnect();
	public void onError(String msg);
}

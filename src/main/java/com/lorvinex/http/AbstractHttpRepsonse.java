/*
 * Listener base that ignores disconnects and prints errors to stdout; subclasses supply onSucces.
 */
package com.lorvinex.http;

public abstract class AbstractHttpRepsonse implements OnHttpResponseListener {

	@Override
	public void onNetDisconnect() {
		
	}

	@Override
	public void onError(String error) {
		System.out.println("error = "+error);
	}

}

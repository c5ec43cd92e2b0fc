/*
 * Receives version update data as a string-keyed map when a check succeeds.
 */
package com.lorvinex.http;

import java.util.Map;

public interface OnVersionListener {
	public void onSuccess(Map<String, Object> versionMap);
}

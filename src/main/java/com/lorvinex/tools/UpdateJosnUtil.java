/*
 * Turns an update-description JSON string into a HashMap keyed by the class constants. type and
 * version are always copied; website is copied only when present and not JSON null. Type 1 adds
 * desc and surl, type 2 adds rurl, and any other type adds nothing more.
 */
package com.lorvinex.tools;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateJosnUtil {
	public static final String DESC = "desc";
	public static final String SURL = "surl";
	public static final String RURL = "rurl";
	public static final String TYPE = "type";
	public static final String VERSION = "version";
	public static final String WEB_SITE = "website";

	public static HashMap<String, Object> getUpdateData(String json)
			throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		JSONObject jsonObject = new JSONObject(json);
		// getInt throws JSONException if type or version is missing or not numeric, so a malformed
		// description fails the whole parse instead of giving a partial map.
		int type = jsonObject.getInt("type");
		int version = jsonObject.getInt("version");
		if (!jsonObject.isNull("website")) {
			String webSite = jsonObject.getString("website");
			map.put(WEB_SITE, webSite);
		}

		map.put(TYPE, type);
		map.put(VERSION, version);
		if (type == 1) {
			String desc = jsonObject.getString("desc");
			String surl = jsonObject.getString("surl");
			map.put(DESC, desc);
			map.put(SURL, surl);
		} else if (type == 2) {
			String rurl = jsonObject.getString("rurl");
			map.put(RURL, rurl);
		}
		return map;
	}
}

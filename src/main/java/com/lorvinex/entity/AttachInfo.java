/*
 * Carries an app's name, package name, ischeck flag and download URL. It can be built from JSON
 * given either as text or as a parsed org.json object, and written back to JSON text with Gson. It
 * implements Serializable, so it can travel inside serialized objects.
 */
package com.lorvinex.entity;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

public class AttachInfo implements Serializable {
	String appname;
	String packageName;
	int ischeck;
	String appurl;

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getIscheck() {
		return ischeck;
	}

	public void setIscheck(int ischeck) {
		this.ischeck = ischeck;
	}

	public String getAppurl() {
		return appurl;
	}

	public void setAppurl(String appurl) {
		this.appurl = appurl;
	}

	/**
	 * Builds an AttachInfo that is never null, copying only the keys that are present and not
	 * null. Any exception is swallowed, so the result may be partly filled. For example, a
	 * non-numeric ischeck makes getInt throw, which leaves appurl unset. A null argument makes
	 * json null, so json.isNull throws, and the result is an empty instance. Input of another type
	 * fails the cast in the same way.
	 */
	public static AttachInfo jsonToAttachInfo(Object obj) {
		AttachInfo info = new AttachInfo();
		try {
			JSONObject json;
			if (obj instanceof String) {
				json = new JSONObject(obj.toString());
			} else {
				json = (JSONObject) obj;
			}
			if (!json.isNull("appname")) {
				info.setAppname(json.getString("appname"));
			}
			if (!json.isNull("package")) {
				info.setPackageName(json.getString("package"));
			}
			// Checked after "package", so when both keys are present, "packageName" wins.
			if (!json.isNull("packageName")) {
				info.setPackageName(json.getString("packageName"));
			}
			if (!json.isNull("ischeck")) {
				info.setIscheck(json.getInt("ischeck"));
			}
			if (!json.isNull("appurl")) {
				info.setAppurl(json.getString("appurl"));
			}

		} catch (Exception e) {
		}
		return info;
	}

	/**
	 * Gson writes Java field names, so the output uses the key "packageName", which
	 * jsonToAttachInfo reads back. Null fields are left out by Gson's default settings.
	 */
	public static String AttachInfoToString(AttachInfo info) {
		Gson gson = new Gson();
		return gson.toJson(info);
	}

	@Override
	public String toString() {
		return "AttachInfo{" +
				"appname='" + appname + '\'' +
				", packageName='" + packageName + '\'' +
				", ischeck=" + ischeck +
				", appurl='" + appurl + '\'' +
				'}';
	}
}

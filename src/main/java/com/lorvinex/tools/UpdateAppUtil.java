/*
 * Uses the package manager and activity manager to check whether a package is installed, whether a
 * service is running, whether an APK file on disk has an expected versionCode, and whether a given
 * versionCode is newer than the running app. Each check is a static method taking a Context, and
 * the checks share no state. The nested listener type describes a callback for an update
 * description delivered as a key-to-value map.
 */
package com.lorvinex.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * APP版本更新工具
 */
public class UpdateAppUtil {

	/**
	 * Receives the update description as a map from keys to values.
	 */
	public interface UpdateDescListener {
		void getDescSucceed(HashMap<String, Object> data);
	}

	private static final String DESC_URL = "http://update.example/up.txt";

	private UpdateDescListener mUpdateDescListener;

	/**
	 * 检查apk是否存在
	 * 
	 * @param context
	 * @param apkPackageName
	 *            要检查的apk的包名
	 * @return
	 */
	public static boolean checkAppExist(Context context, String apkPackageName) {
		PackageManager pManager = context.getPackageManager();
		// Walks every installed package, fetched with flags 0, and compares package names exactly;
		// returns true at the first match.
		List<PackageInfo> paklist = pManager.getInstalledPackages(0);
		for (int i = 0; i < paklist.size(); i++) {
			PackageInfo pakInfo = paklist.get(i);
			if (pakInfo.packageName.equals(apkPackageName)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isServiceRunning(Context context, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 30 services reported by getRunningServices are inspected, so a service
		// beyond that limit is reported as not running. className must match the fully qualified
		// name from ComponentName.getClassName.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(30);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	/**
	 * 检查APK是否存在
	 * 
	 * @param context
	 * @param apkPath
	 *            apk文件路径
	 * @param versionCode
	 *            APK的版本versionCode
	 * @return true=存在,false=不存在
	 */
	public static boolean hasApkExist(Context context, String apkPath,
			int versionCode) {
		// A missing file gives false. An existing file counts only if the package manager can
		// parse it as an archive and its versionCode equals versionCode exactly, so an older APK,
		// a newer APK or an unparsable file all give false.
		boolean hasExist = new File(apkPath).exists();
		if (hasExist) {
			PackageManager pManager = context.getPackageManager();
			PackageInfo packageInfo = pManager.getPackageArchiveInfo(
					new File(apkPath).getPath(),
					PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) {
				int apkVersionCode = packageInfo.versionCode;
				if (apkVersionCode != versionCode) {
					return false;
				}
 
			} else {
				return false;
			}
		}
		return hasExist;
	}

	/**
	 * 判断现在APP版本是否更新
	 * 
	 * @param context
	 * @param versionCode
	 * @return true为app需要更新.
	 * @throws PackageManager.NameNotFoundException 
	 */
	public static boolean isNeedUpdate(Context context, int versionCode) throws PackageManager.NameNotFoundException {

		PackageManager pManager = context.getPackageManager();
		PackageInfo packageInfo = pManager.getPackageInfo(
				context.getPackageName(), 0);
		int currentVerCode = packageInfo.versionCode;
		// Only a strictly greater versionCode means an update is needed; equal codes give false.
		if (versionCode > currentVerCode) {
			return true;
		} else {
			return false;
		}
	}

}

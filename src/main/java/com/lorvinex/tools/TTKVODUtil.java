/*
 * Static helpers with no shared state: checking and masking phone numbers, a null guard,
 * human-readable byte sizes, taking the last segment of a slash path, and creating an empty file.
 * formatFileSize delegates to formateFileSizeWithDecimal. createNewFile uses getFileName to turn
 * dirName into the type name passed to getExternalFilesDirs when the removable-SD setting from
 * TTKVodConfig is on.
 */
package com.lorvinex.tools;

import android.os.Build;
import android.text.TextUtils;

import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.ttkvod.TTKApplication;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TTKVODUtil {
	public static boolean isPhoneNum(String num) {
		// The anchors require exactly 11 digits starting with 1, so "13812345678" matches but
		// "+8613812345678" does not.
		String pattern = "^(1[0,1,2,3,4,5,6,7,8,9][0-9])\\d{8}$";
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(num);
		return m.matches();
	}

	/**
	 * Returns the argument unchanged so it can be used inline in an assignment; a null argument
	 * throws NullPointerException carrying errorMessage.
	 */
	public static <T> T checkNotNull(T refrence, String errorMessage) {
		if (refrence == null) {
			throw new NullPointerException(errorMessage);
		}
		return refrence;
	}

	public static String phoneMosaics(String phone) {
		if (TextUtils.isEmpty(phone)){
			phone = "";
		} else if (phone.length() >= 11) {
			StringBuilder builder = new StringBuilder(phone);
			builder.replace(3, phone.length() - 4, "****");
			phone = builder.toString();
		}
		return phone;
	}

	/**
	 * 格式化文件大小
	 *
	 * @param number
	 * @return
	 */
	public static String formatFileSize(long number) {
		// Uses one decimal place, e.g. 1536 bytes gives 1.5KB.
		return formateFileSizeWithDecimal(number, 1);
	}

	public static String formateFileSizeWithDecimal(long number,
			int decimalCount) {
		float result = number;
		String suffix = "B";
		// Each step divides by 1024 once the value reaches 900 in the current unit, so 950 bytes
		// prints as 0.9KB rather than 950B; values past the PB step stay in PB.
		if (result >= 900) {
			suffix = "KB";
			result = result / 1024;
		}
		if (result >= 900) {
			suffix = "MB";
			result = result / 1024;
		}
		if (result >= 900) {
			suffix = "GB";
			result = result / 1024;
		}
		if (result >= 900) {
			suffix = "TB";
			result = result / 1024;
		}
		if (result >= 900) {
			suffix = "PB";
			result = result / 1024;
		}

		// decimalCount is clamped to 0..2 before it is put into the format string.
		if (decimalCount < 0) {
			decimalCount = 0;
		}
		if (decimalCount > 2) {
			decimalCount = 2;
		}
		String value;
		// Values of 100 or more print with no decimals, e.g. 512000 bytes is 500 after one
		// division and prints as 500KB.
		if (result < 100) {
			value = String.format("%." + decimalCount + "f", result);
		} else {
			value = String.format("%.0f", result);
		}

		return value + suffix;
	}

	/**
	 * 获取视频名称
	 *
	 * @param abspath
	 *            文件的绝对路径
	 * @return videoName
	 */
	public static String getFileName(String abspath) {
		String name;
		if (TextUtils.isEmpty(abspath)) {
			name = "";
		} else {
			// Keeps the piece after the last "/", so "/sdcard/movies/a.mp4" yields "a.mp4".
			String[] names = TextUtils.split(abspath, "/");
			name = names[names.length - 1];
		}
		return name;
	}

	/**
	 * 创建新的文件
	 *
	 * @param dirName
	 *            默认路径
	 * @param fileName
	 *            文件名称
	 * @return
	 * @throws IOException
	 */
	public static File createNewFile(String dirName, String fileName) throws IOException {
		File file = null;
		// With the removable-SD option on and API level KITKAT or higher, the file goes under the
		// second entry of getExternalFilesDirs, which is a secondary storage volume when one is
		// mounted.
		if (TTKVodConfig.isCacheVideoRemovedSD() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			File[] fileArray = TTKApplication.getInstance().getExternalFilesDirs(getFileName(dirName));
			// 4.4版本
			if (fileArray.length >= 2 && fileArray[1] != null) {
				file = new File(fileArray[1], fileName);
			}
		} else {
			File dir = new File(dirName);
			if (!dir.exists()){
				dir.mkdirs();
			}
			file = new File(dir,fileName);
		}
		// If no secondary volume was found, fall back to dirName, creating its directories as
		// needed.
		if (file == null) {//默认路径
			File dir = new File(dirName);
			if (!dir.exists()){
				dir.mkdirs();
			}
			file = new File(dir,fileName);
		}
		// An existing file is left in place; an IOException is replaced by one whose message names
		// fileName.
		try {
			file.createNewFile();
		} catch ( IOException e) {
			throw new IOException("创建"+fileName+"文件失败");
		}
		return file;
	}


}

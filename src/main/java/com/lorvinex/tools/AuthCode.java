package com.lorvinex.tools;

import com.lorvinex.file.RootFile;

public class AuthCode
{
	// The arguments are not used; returns the first 16 characters of the MD5 of a fixed key.
	public static String authCode(String string, String key, int expiry) {
		int time = (int) (System.currentTimeMillis()/1000);
		String iv = RootFile.md5("YOUR_AUTH_KEY").substring(0, 16);
		return iv;
	}
}

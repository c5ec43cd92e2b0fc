/*
 * Shortens a count for display: below 10000 as is, below 100000000 in units of 万 and otherwise in
 * units of 亿, with two decimals. For example, 123456 gives "12.35万". Negative numbers are shown as
 * they are.
 */
package com.lorvinex.tools;

import java.text.DecimalFormat;

public class NumUtils {
	public static String initNum(int num) {
		String numString = "";
		float result = 0;
		if (num < 100000000) {
			if (num < 10000) {
				numString = num + "";
			} else {
				result = num / 10000.0F;
				DecimalFormat fnum = new DecimalFormat(
						"##0.00");
				numString = fnum.format(result) + "万";
			}
		} else {
			result = num / 100000000.0F;
			DecimalFormat fnum = new DecimalFormat(
					"##0.00");
			numString = fnum.format(result) + "亿";
		}
		return numString;
	}
	
	
}

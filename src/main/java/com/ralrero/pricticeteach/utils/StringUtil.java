/*
 * Treats null, empty and whitespace-only strings as blank.
 */
package com.ralrero.pricticeteach.utils;

public class StringUtil {

	/** null、空串或只有空白时为空 */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}

}

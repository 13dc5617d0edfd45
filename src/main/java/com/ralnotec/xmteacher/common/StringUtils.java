/*
 * Only the exact lower-case "null" is blanked; "NULL" or " null" pass through.
 */
package com.ralnotec.xmteacher.common;

public class StringUtils {

	/** The text, or "" for null and for the "null" a JSON null reads as. */
	public static String formatStr(String str) {
		return str == null || "null".equals(str) ? "" : str;
	}
}

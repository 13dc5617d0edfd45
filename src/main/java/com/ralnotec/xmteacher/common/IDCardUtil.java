/*
 * Checks an 18-character ID string in three stages, each of which can reject early. The regex
 * fixes the shape, and a strict yyyyMMdd parse of characters 6 to 13 checks the birth date.
 * Finally, the weighted sum of the first 17 digits mod 11 picks the required last character from
 * CHECK, so remainder 0 needs '1' and remainder 2 needs 'X'.
 */
package com.ralnotec.xmteacher.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class IDCardUtil {

	private static final int[] WEIGHT = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK = "10X98765432";

	/**
	 * Whether the text is an 18-character resident ID number: a region code, a real birth date
	 * not in the future, and the right check character (x may be lower case).
	 */
	public static boolean isIDCard(String id) {
		if (id == null || !id.matches("[1-9]\\d{16}[\\dXx]")) {
			return false;
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.US);
		f.setLenient(false);
		try {
			Date birth = f.parse(id.substring(6, 14));
			if (birth.after(new Date()) || id.charAt(6) < '1') {
				return false;
			}
		} catch (ParseException e) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * WEIGHT[i];
		}
		return CHECK.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
	}
}

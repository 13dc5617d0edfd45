/*
 * matches needs the whole string to fit, so spaces or a +86 prefix fail.
 */
package com.ralnotec.xmteacher.common;

public class PhoneInfo {

	/** Whether the text is a mainland mobile number: 11 digits starting 13 to 19. */
	public static boolean isValid(String phone) {
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}
}

/*
 * Reads and writes string values in one private preferences file; the password helpers are
 * getValue and setValue with a fixed key.
 */
package com.ralnotec.xmteacher.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The login state kept between runs, in one preferences file. A missing value reads as "".
 */
public class SharedPreferencesUtil {

	private static final String FILE = "xmteacher_prefs";
	private static final String PASSWORD = "password";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public static String getValue(Context context, String key) {
		// The default is the empty string, so callers cannot tell a missing value from a stored
		// empty one.
		return prefs(context).getString(key, "");
	}

	public static void setValue(Context context, String key, String value) {
		// commit writes to disk before returning; its success result is dropped.
		prefs(context).edit().putString(key, value).commit();
	}

	public static String getPassword(Context context) {
		return getValue(context, PASSWORD);
	}

	public static void setPassword(Context context, String password) {
		setValue(context, PASSWORD, password);
	}
}

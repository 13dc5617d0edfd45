/*
 * Only params is escaped; url is used as given, and a '?' is added even for empty params.
 */
package com.ralnotec.xmteacher.common;

/**
 * A GET to a full URL outside the backend (the SMS gateway).
 */
public class CommanHttpPostOrGet {

	/** Returns the body of url?params, or null on any failure. */
	public static String sendGet(String url, String params) {
		return HttpConnection.execute(url + "?" + HttpConnection.escape(params), null);
	}
}

/*
 * Sends HTTP requests with HttpURLConnection. executeHttpGet and executeHttpPost join a path onto
 * BASE_URL, pass the params through escape, and hand the result to execute, which
 * CommanHttpPostOrGet also uses. execute chooses GET or POST by whether a body is given, and turns
 * any exception or non-200 status into null.
 */
package com.ralnotec.xmteacher.common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Calls the backend. Callers build params as "k=v&k=v" and escape nothing but what the form
 * would misread (a '+' they mean is sent as %2B); what a URL cannot hold is escaped here.
 * Every call returns the response body, or null on any failure. Every caller passes null as the
 * third argument; no extra headers are sent.
 */
public class HttpConnection {

	private static final String BASE_URL = "http://www.teachapp.example/Learn/";
	/**
	 * Milliseconds: 10 s to connect and 20 s for each read.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public static String executeHttpGet(String path, String params, Object unused) {
		String url = url(path);
		if (params != null && params.length() > 0) {
			url = url + "?" + escape(params);
		}
		return execute(url, null);
	}

	public static String executeHttpPost(String path, String params, Object unused) {
		// Null params still make a POST, with an empty body, because the empty string is not null.
		return execute(url(path), params == null ? "" : escape(params));
	}

	private static String url(String path) {
		// Strips every leading slash, so "/a" and "a" both become BASE_URL + "a".
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		return BASE_URL + path;
	}

	/** Sends a GET, or a form POST when body is not null. */
	static String execute(String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			if (body != null) {
				byte[] data = body.getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// The length is counted in UTF-8 bytes, not chars; escape has already made the
				// body ASCII.
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			// Decoded as UTF-8, whatever charset the response declares.
			return buf.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Percent-escapes (UTF-8) every character a query or form body cannot hold as it is, and a
	 * '%' that does not start an escape. '&', '=', '+' and existing escapes stay as given.
	 */
	static String escape(String s) {
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
						|| "-_.~!*'():@,;/?$&=+".indexOf(c) >= 0
						|| (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2)))) {
					sb.append(c);
				} else {
					// A high surrogate is taken together with the next char so the pair encodes as
					// one code point; "中" becomes %E4%B8%AD and a space becomes %20.
					int end = Character.isHighSurrogate(c) && i + 1 < s.length() ? i + 2 : i + 1;
					for (byte b : s.substring(i, end).getBytes("UTF-8")) {
						// Masking with 0xF undoes sign extension: the byte 0xE4 is -28, and (-28
						// >> 4) & 0xF is 0xE.
						sb.append('%').append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
					}
					// end - 1, because the loop adds one.
					i = end - 1;
				}
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	private static boolean isHex(char c) {
		return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
	}
}

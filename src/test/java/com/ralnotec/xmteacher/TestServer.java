package com.ralnotec.xmteacher;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/**
 * The stand-in server for tests. Its data and SMS box are reached over HTTP, since Robolectric may
 * load the running server's classes in another class loader.
 */
public class TestServer {

	/** Starts the server unless it runs already in this JVM. */
	public static void start() throws IOException {
		StubServer.start();
	}

	/** Reloads the seed data and empties the SMS box. */
	public static void reset() throws IOException {
		if (get("/stub/reset") == null) {
			throw new IOException("reset failed");
		}
	}

	/** The last SMS text sent to the phone, or null. */
	public static String sms(String mobile) {
		try {
			return get("/stub/sms?mobile=" + mobile);
		} catch (IOException e) {
			return null;
		}
	}

	/** The code (the number in 【】) of the last SMS sent to the phone, or null. */
	public static String code(String mobile) {
		String s = sms(mobile);
		Matcher m = Pattern.compile("【(\\d+)】").matcher(s == null ? "" : s);
		return m.find() ? m.group(1) : null;
	}

	private static String get(String path) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://si.800617.com:4400" + path).openConnection();
		try {
			if (c.getResponseCode() != 200) {
				return null;
			}
			try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
				return s.useDelimiter("\\A").hasNext() ? s.next() : "";
			}
		} finally {
			c.disconnect();
		}
	}
}

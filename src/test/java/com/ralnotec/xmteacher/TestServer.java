/*
 * Test helpers built around StubServer. start and reset bring it up and reseed it, sms and code
 * read what it recorded as sent, and the private get does every HTTP read. The rest drive
 * Robolectric's main looper: until polls a condition while letting queued main-thread work run.
 * rows, row and loadMore read XListView adapters whose position 0 is the header and whose last
 * position is the footer.
 */
package com.ralnotec.xmteacher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnotec.xmteacher.application.Memory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/**
 * The stand-in server for tests, and the waits and reads the tests share. Its data and SMS box are
 * reached over HTTP, since Robolectric may load the running server's classes in another class loader.
 */
public class TestServer {

	/** Starts the server unless it runs already in this JVM. */
	public static void start() throws IOException {
		StubServer.start();
	}

	/** Starts the server if needed, reloads the seed data and empties the SMS box. */
	public static void reset() throws IOException {
		start();
		// get returns null for any non-200 reply, so a failed reseed stops the test here.
		if (get("/stub/reset") == null) {
			throw new IOException("reset failed");
		}
	}

	/** The last SMS text sent to the phone, or null. */
	public static String sms(String mobile) {
		try {
			// The phone number goes into the query unencoded; the callers pass digits only.
			return get("/stub/sms?mobile=" + mobile);
		} catch (IOException e) {
			return null;
		}
	}

	/** The code (the number in 【】) of the last SMS sent to the phone, or null. */
	public static String code(String mobile) {
		String s = sms(mobile);
		// A null SMS is matched as "", which finds nothing and gives null. A text containing
		// 【4821】 gives "4821".
		Matcher m = Pattern.compile("【(\\d+)】").matcher(s == null ? "" : s);
		return m.find() ? m.group(1) : null;
	}

	/** Clicks send ten times, a minute apart; whether a code the gateway got is not strictly ascending. */
	public static boolean someUnsorted(View send, String phone) throws Exception {
		boolean unsorted = false;
		for (int i = 0; i < 10; i++) {
			// Reseeding empties the SMS box, so code(phone) stays null until this round's code
			// arrives.
			reset();
			send.performClick();
			assertTrue(until(() -> code(phone) != null));
			// The pattern allows each digit at most once, in rising order, so "1357" matches while
			// "3157" and "1135" do not.
			unsorted |= !code(phone).matches("0?1?2?3?4?5?6?7?8?9?");
			// Moves the main looper's clock 61 seconds on, so anything the app delays by a minute
			// has passed before the next click.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		}
		return unsorted;
	}

	/** Holds the teacher as logged in, as Login does in memory. */
	public static void loginAs(String uid) {
		Memory.setUserId(uid);
		Memory.islogin = true;
	}

	/** Idles the main looper until done holds (a reply came), 50 ms apart, at most 200 times; whether it held. */
	public static boolean until(Callable<Boolean> done) throws Exception {
		// 200 rounds with a 50 ms sleep each allow about ten seconds of real time.
		for (int i = 0; i < 200; i++) {
			// idle runs tasks already posted to the main thread; the sleep gives the app's
			// background requests time to finish and post their replies.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Rows of an XListView, less its header and footer. */
	public static int rows(ListView list) {
		// An adapter count of 12, for example, means 10 data rows.
		return list.getAdapter().getCount() - 2;
	}

	/** Row i of an XListView (0: the first after the header). */
	public static View row(ListView list, int i) {
		// The adapter position is shifted by one to skip the header at position 0.
		return list.getAdapter().getView(i + 1, null, list);
	}

	/** Clicks an XListView's footer and lets its delayed request go. */
	public static void loadMore(ListView list) {
		// The footer is the adapter's last position.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private static String get(String path) throws IOException {
		// Every request goes to the same fixed base address, with path carrying any query.
		HttpURLConnection c = (HttpURLConnection) new URL("http://si.800617.com:4400" + path).openConnection();
		try {
			if (c.getResponseCode() != 200) {
				return null;
			}
			try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
				// The \A delimiter makes the whole body a single token; an empty body has no
				// token, so "" is returned instead of next() throwing.
				return s.useDelimiter("\\A").hasNext() ? s.next() : "";
			}
		} finally {
			// Runs after the early null return and after a failed read as well.
			c.disconnect();
		}
	}
}

/*
 * Starts TestServer, launches MainActivity under Robolectric, and prints the texts of its first
 * screen, plus the class of any activity it started.
 */
package com.ralnotec.xmteacher.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ralnotec.xmteacher.TestServer;
import com.ralnotec.xmteacher.home.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (not a test; `mvn -B test -Dtest=AppStart`): runs the stand-in server, launches the
 * launcher under Robolectric and prints what its first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		TestServer.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idling the main looper lets work posted during launch finish before the screen is read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> texts = new ArrayList<String>();
		// Screen.texts collects the texts of the view tree into the list.
		Screen.texts(main.getWindow().getDecorView(), texts);
		System.out.println("MainActivity shows: " + String.join(" | ", texts));
		Intent next = shadowOf(main).getNextStartedActivity();
		if (next != null) {
			System.out.println("and opens: " + next.getComponent().getClassName());
		}
	}
}

/*
 * Base class for the start-screen tests: before each test it resets TestServer and clears
 * Memory.islogin, so no login carries over between tests.
 */
package com.ralnotec.xmteacher.start;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnotec.xmteacher.TestServer;
import com.ralnotec.xmteacher.application.Memory;

import java.util.List;

import org.junit.Before;

/**
 * Base of this package's tests: the stand-in server runs, each test starts from its seed and
 * logged out; lists what a screen shows.
 */
public abstract class Screen {

	@Before
	public void loggedOut() throws Exception {
		TestServer.reset();
		Memory.islogin = false;
	}

	/** The texts of every shown TextView (buttons included) under view, in layout order. */
	static void texts(View view, List<String> out) {
		// isShown is false if the view or any ancestor is hidden, so a hidden subtree is skipped
		// whole; empty texts are also left out.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}

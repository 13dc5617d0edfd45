package com.ralnotec.xmteacher.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnotec.xmteacher.TestServer;
import com.ralnotec.xmteacher.application.Memory;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Base of this package's tests: the stand-in server runs, each test starts from its seed and
 * logged out; waits on the main looper for network replies and reads what a screen shows.
 */
public abstract class Screen {

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	@Before
	public void loggedOut() throws Exception {
		TestServer.reset();
		Memory.islogin = false;
	}

	static boolean until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The texts of every shown TextView (buttons included) under view, in layout order. */
	static void texts(View view, List<String> out) {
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

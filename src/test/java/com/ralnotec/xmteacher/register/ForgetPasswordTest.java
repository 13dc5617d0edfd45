/*
 * Exercises the forgotten-password screen against TestServer, which is reset before each test, for
 * the teacher account whose password is PASSWORD. The screen is either reached from Login for a
 * result or built on its own, and it is driven through the shared RegisterTest helpers. Its
 * outcome is checked directly on the server by logging in with flag. A passed reset must return
 * RESULT_OK, store the new password locally and make Login finish; refused input must keep the
 * screen open.
 */
package com.ralnotec.xmteacher.register;

import static com.ralnotec.xmteacher.TestServer.until;
import static com.ralnotec.xmteacher.register.RegisterTest.click;
import static com.ralnotec.xmteacher.register.RegisterTest.post;
import static com.ralnotec.xmteacher.register.RegisterTest.shown;
import static com.ralnotec.xmteacher.register.RegisterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.TestServer;
import com.ralnotec.xmteacher.common.SharedPreferencesUtil;
import com.ralnotec.xmteacher.land.Forget_password;
import com.ralnotec.xmteacher.land.Login;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {
	static final String PHONE = "13800138000", PASSWORD = "abc12345";

	@Before
	public void reset() throws Exception {
		TestServer.reset();
	}

	/**
	 * Logs in as the test phone with the given password and returns the server's flag, where "1"
	 * marks a successful login.
	 */
	static String flag(String password) throws Exception {
		return post("user/login", "username=" + PHONE + "&password=" + password + "&userType=1").getString("flag");
	}

	@Test
	public void resetsThePasswordAndLogsIn() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		click(login, R.id.findkey);
		Intent it = shadowOf(login).getNextStartedActivityForResult().intent;
		Forget_password fp = Robolectric.buildActivity(Forget_password.class, it).setup().get();
		type(fp, R.id.forgetname, PHONE);
		click(fp, R.id.forget_password_send_verification);
		// Sending a code disables the button, and the code reaching TestServer's SMS record shows
		// that the request was made.
		assertTrue(until(() -> TestServer.sms(PHONE) != null));
		assertFalse(fp.findViewById(R.id.forget_password_send_verification).isEnabled());
		type(fp, R.id.setpwds, "newpass2024");
		type(fp, R.id.forgetok, "newpass2024");
		click(fp, R.id.BaoCunforget);
		assertTrue(until(fp::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(fp).getResultCode());
		assertEquals("1", flag("newpass2024"));
		// Besides the change on the server, the new password is stored in SharedPreferencesUtil.
		assertEquals("newpass2024", SharedPreferencesUtil.getPassword(fp));
		shadowOf(login).receiveResult(it, Activity.RESULT_OK, null);
		assertTrue(login.isFinishing());
	}

	@Test
	public void randomCodesAndAFailedReset() throws Exception {
		Forget_password fp = Robolectric.buildActivity(Forget_password.class).setup().get();
		type(fp, R.id.forgetname, PHONE);
		// TestServer.someUnsorted drives the send-code button for this phone and must report true.
		assertTrue(TestServer.someUnsorted(fp.findViewById(R.id.forget_password_send_verification), PHONE));
		// a phone with no account: the server refuses the reset, and the screen says so and stays
		type(fp, R.id.forgetname, "13912345678");
		type(fp, R.id.setpwds, "newpass2024");
		type(fp, R.id.forgetok, "newpass2024");
		click(fp, R.id.BaoCunforget);
		String no = fp.getString(R.string.changeno);
		assertTrue(until(() -> no.equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(fp.isFinishing());
	}

	@Test
	public void passwordRule() throws Exception {
		// Each row gives the phone, password and repeat, then the expected state of the phone,
		// rule and mismatch hints, with "-" meaning hidden. Together the rows pin the rule:
		// letters alone, 7 characters, 17 characters and empty all fail it, while 8 and 16
		// characters with a digit pass. Only a differing repeat is flagged as a mismatch.
		Forget_password fp = Robolectric.buildActivity(Forget_password.class).setup().get();
		// phone, password, again, then the hints expected: phone, rule, mismatch
		String[][] cases = { { PHONE, "abcdefgh", "abcdefgh", "-", "rule", "-" },
				{ PHONE, "abc1234", "abc1234", "-", "rule", "-" },
				{ PHONE, "abcdefgh12345678x", "abcdefgh12345678x", "-", "rule", "-" },
				{ PHONE, "abcdefg1", "abcdefg2", "-", "-", "mismatch" },
				{ PHONE, "", "", "-", "rule", "-" },
				{ "1390000", "abcdefg1", "abcdefg1", "phone", "-", "-" },
				{ PHONE, "abcdefgh12345678", "abcdefgh1234567", "-", "-", "mismatch" } };
		int[] hints = { R.id.loin_phone_tishi, R.id.me_panduanmima, R.id.loginmima_tishi };
		for (String[] c : cases) {
			type(fp, R.id.forgetname, c[0]);
			type(fp, R.id.setpwds, c[1]);
			type(fp, R.id.forgetok, c[2]);
			click(fp, R.id.BaoCunforget);
			for (int i = 0; i < 3; i++) {
				// All three hints are checked on every pass because the screen is reused, so a
				// hint left over from an earlier case fails the check; the message names the
				// password and the hint index.
				assertEquals(c[1] + " " + i, c[3 + i].equals("-") ? View.INVISIBLE : View.VISIBLE, shown(fp, hints[i]));
			}
		}
		// The original password still logs in, so none of the rejected cases reached the server.
		assertEquals("1", flag(PASSWORD));
	}
}

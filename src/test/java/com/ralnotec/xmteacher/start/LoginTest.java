/*
 * Drives the Login screen against TestServer. login types a phone number and a password, then
 * clicks; each test then polls with until for the asynchronous reply. A successful login finishes
 * the activity and stores the user id, password and firstLogin in shared preferences. A refusal
 * shows a toast or reveals the password hint, and Memory.islogin stays false.
 */
package com.ralnotec.xmteacher.start;

import static com.ralnotec.xmteacher.TestServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.TestServer;
import com.ralnotec.xmteacher.application.Memory;
import com.ralnotec.xmteacher.common.HttpConnection;
import com.ralnotec.xmteacher.common.SharedPreferencesUtil;
import com.ralnotec.xmteacher.home.MainActivity;
import com.ralnotec.xmteacher.land.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends Screen {

	/**
	 * Credentials and id the tests expect the server to hold; StartTest and TabsTest reuse them.
	 */
	static final String PHONE = "13800138000", PASSWORD = "abc12345", ID = "1";

	/** Types into Login's fields and presses its button, as a user does. */
	static Login login(String phone, String password) {
		// setup runs create, start and resume, so the fields and the button exist before typing.
		// Each call builds a new Login, so every attempt starts from empty fields.
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.loginname)).setText(phone);
		((EditText) login.findViewById(R.id.loginpwd)).setText(password);
		login.findViewById(R.id.login).performClick();
		return login;
	}

	@Test
	public void seededTeacherLogsIn() throws Exception {
		// The main screen is launched first, with the guide seen and nobody stored, so that its
		// message tab can be opened after the login.
		MainActivity main = TabsTest.launch(null, null);
		Login login = login(PHONE, PASSWORD);
		assertTrue(until(login::isFinishing));
		assertEquals(ID, SharedPreferencesUtil.getValue(login, "userid"));
		assertEquals(PASSWORD, SharedPreferencesUtil.getPassword(login));
		assertEquals("0", SharedPreferencesUtil.getValue(login, "firstLogin"));
		assertTrue(Memory.islogin);
		// executePendingTransactions commits the tab's fragment at once, so message_list can be
		// found right after the click.
		main.findViewById(R.id.home_bottom_msg_btn).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		ListView list = (ListView) main.findViewById(R.id.message_list);
		assertTrue(until(() -> TestServer.rows(list) > 0));
	}

	@Test
	public void refusals() throws Exception {
		// These three refusals are asserted right after the click, without until, so their toasts
		// must be raised synchronously.
		login("", PASSWORD);
		assertToast(R.string.inputnull);
		login("1380013", PASSWORD);
		assertToast(R.string.inputphone);
		login(PHONE, "");
		assertToast(R.string.keyhava);

		// This well-formed number is unknown to the server, so the refusal only comes with the
		// reply: the toast is polled and the screen stays open.
		Login login = login("13912345678", PASSWORD);
		String unknown = login.getString(R.string.loginnouser);
		assertTrue(until(() -> unknown.equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(login.isFinishing());

		// The hint for a wrong password is still invisible when the click returns and turns
		// visible only once the reply arrives.
		View hint = login(PHONE, PASSWORD + "x").findViewById(R.id.login_key);
		assertEquals(View.INVISIBLE, hint.getVisibility());
		assertTrue(until(() -> hint.getVisibility() == View.VISIBLE));
		assertFalse(Memory.islogin);
	}

	@Test
	public void passwordWithSignsAndAFailedRequest() throws Exception {
		String pw = "abc+1234&x";
		// The server's password is set directly, with Uri.encode keeping + and & literal in the
		// form body. The login then shows that the app sends them intact and stores the exact
		// text.
		HttpConnection.executeHttpPost("user/updatePwdByUsername", "username=" + PHONE + "&newPwd=" + Uri.encode(pw), null);
		Login login = login(PHONE, pw);
		assertTrue(until(login::isFinishing));
		assertEquals(pw, SharedPreferencesUtil.getPassword(login));
		// no reply (the server can't be reached): the dialog goes and the user is told
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "1");
		try {
			login = login(PHONE, pw);
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(d.isShowing());
			assertTrue(until(() -> !d.isShowing()));
			assertToast(R.string.net_reminder);
			assertFalse(login.isFinishing());
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	/**
	 * Compares against the resource text, so the check does not depend on the strings' language.
	 */
	private static void assertToast(int id) {
		assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(id),
				ShadowToast.getTextOfLatestToast());
	}
}

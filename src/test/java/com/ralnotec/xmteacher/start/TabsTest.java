/*
 * Checks MainActivity's bottom tab bar. While logged out, every tab but home sends the user to
 * Login. Once a user id is stored, each tab swaps in its fragment and whitens its button text.
 * launch marks the guide as seen and can store a login before building the activity, so the
 * activity finds them on creation. tab clicks a button, commits the transaction and returns the
 * fragment in the content container.
 */
package com.ralnotec.xmteacher.start;

import static com.ralnotec.xmteacher.TestServer.text;
import static com.ralnotec.xmteacher.TestServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.Button;

import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.application.Memory;
import com.ralnotec.xmteacher.common.HttpConnection;
import com.ralnotec.xmteacher.common.SharedPreferencesUtil;
import com.ralnotec.xmteacher.home.MainActivity;
import com.ralnotec.xmteacher.home.fragment.HomeFragment;
import com.ralnotec.xmteacher.home.fragment.MeFragment;
import com.ralnotec.xmteacher.home.fragment.MsgFragment;
import com.ralnotec.xmteacher.home.fragment.StudentFragment;
import com.ralnotec.xmteacher.land.Login;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TabsTest extends Screen {

	/** A later launch (the guide was seen), with the login a previous run stored when given. */
	static MainActivity launch(String userid, String firstLogin) {
		// Written before MainActivity is built, so its start does not go to the guide.
		RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", 0).edit()
				.putBoolean("isFirstIn", false).commit();
		// With a null id nothing more is written, so the launch starts logged out in a fresh test.
		if (userid != null) {
			SharedPreferencesUtil.setValue(RuntimeEnvironment.getApplication(), "userid", userid);
			SharedPreferencesUtil.setValue(RuntimeEnvironment.getApplication(), "firstLogin", firstLogin);
		}
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static Object tab(MainActivity main, int button) {
		main.findViewById(button).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		// The selected button's text turns white, so every switch made through tab asserts its own
		// selection.
		assertEquals(Color.WHITE, ((Button) main.findViewById(button)).getCurrentTextColor());
		return main.getSupportFragmentManager().findFragmentById(R.id.home_tab_ontent);
	}

	@Test
	public void tabsAskForLoginThenSwitch() throws Exception {
		MainActivity main = launch(null, null);
		// Logged out, each of these buttons opens Login instead of switching, and home keeps its
		// white, selected text.
		for (int button : new int[] { R.id.home_bottom_student_btn, R.id.home_bottom_msg_btn, R.id.home_bottom_me_btn }) {
			main.findViewById(button).performClick();
			assertEquals(Login.class.getName(), StartTest.started(main));
		}
		assertEquals(Color.WHITE, ((Button) main.findViewById(R.id.home_bottom_home_btn)).getCurrentTextColor());

		// Storing id 1 with firstLogin "1" makes Memory.islogin true on launch, without going
		// through Login.
		MainActivity next = launch(LoginTest.ID, "1");
		assertTrue(Memory.islogin);
		JSONObject user = new JSONObject(HttpConnection.executeHttpGet("user/findUserById/", "uid=" + LoginTest.ID, null));
		assertTrue(until(() -> user.optString("uname").equals(text(next, R.id.teacher_name_text))));
		// The message tab's order count comes from the server's totals, shown in parentheses:
		// orderTotal 3 gives "(3)".
		JSONObject counts = new JSONObject(HttpConnection.executeHttpGet("message/findMessageMsgTypeTotal", "userid=" + LoginTest.ID, null));
		assertTrue(tab(next, R.id.home_bottom_msg_btn) instanceof MsgFragment);
		assertEquals("(" + counts.getString("orderTotal") + ")", text(next, R.id.message_order_text));
		// Once another tab is chosen, the home button's text goes back to grey #999999.
		assertEquals(Color.parseColor("#999999"), ((Button) next.findViewById(R.id.home_bottom_home_btn)).getCurrentTextColor());
		assertTrue(tab(next, R.id.home_bottom_student_btn) instanceof StudentFragment);
		assertTrue(tab(next, R.id.home_bottom_me_btn) instanceof MeFragment);
		assertTrue(tab(next, R.id.home_bottom_home_btn) instanceof HomeFragment);
	}
}

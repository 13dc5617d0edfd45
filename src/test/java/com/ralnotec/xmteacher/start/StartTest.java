/*
 * Follows a first launch through the guide pages and the login, back to the home tab. It checks
 * the header against what the server returns for the same user, and then the first-password
 * prompt. started gives the class name of the next activity an activity asked to start, or null
 * when there is none.
 */
package com.ralnotec.xmteacher.start;

import static com.ralnotec.xmteacher.TestServer.text;
import static com.ralnotec.xmteacher.TestServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.common.HttpConnection;
import com.ralnotec.xmteacher.guidepage.GuidePageActivity;
import com.ralnotec.xmteacher.home.MainActivity;
import com.ralnotec.xmteacher.land.Login;
import com.ralnotec.xmteacher.setting.Modify_logonpassword;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends Screen {

	/**
	 * Robolectric removes each intent it returns here, so two calls in a row read two different
	 * starts.
	 */
	static String started(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void firstLaunchGuideLoginThenHome() throws Exception {
		// first_pref is still empty, so MainActivity's first start goes to the guide.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Intent toGuide = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(GuidePageActivity.class.getName(), toGuide.getComponent().getClassName());
		GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class, toGuide).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guidePages);
		ViewGroup dots = (ViewGroup) guide.findViewById(R.id.icon_circle);
		assertEquals(3, dots.getChildCount());
		pager.setCurrentItem(2, false);
		until(() -> true);
		// Only the dot at the current page, index 2, should use the choice drawable.
		for (int i = 0; i < 3; i++) {
			assertEquals(i == 2 ? R.drawable.choice : R.drawable.un_choice,
					shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
		}
		guide.findViewById(R.id.bt_close).performClick();
		// Closing the guide writes isFirstIn as false, which is why the last launch in this test
		// starts nothing.
		assertFalse(guide.getSharedPreferences("first_pref", 0).getBoolean("isFirstIn", true));
		assertEquals(Login.class.getName(), started(guide));
		assertTrue(guide.isFinishing());

		// The Login that the guide asked for is only checked by name; LoginTest.login builds and
		// drives its own instance.
		Login login = LoginTest.login(LoginTest.PHONE, LoginTest.PASSWORD);
		assertTrue(until(login::isFinishing));
		// Pausing and resuming the existing main activity runs its resume path after the login, as
		// when the user comes back from Login.
		main.pause().resume();
		// The expected header values come from the same endpoints the app uses, so the test does
		// not rely on fixed seeded numbers.
		JSONObject user = new JSONObject(HttpConnection.executeHttpGet("user/findUserById/", "uid=" + LoginTest.ID, null));
		JSONObject eval = new JSONObject(HttpConnection.executeHttpGet("user/findUserEvaluateNumber", "tuid=" + LoginTest.ID, null));
		MainActivity tabs = main.get();
		assertTrue(until(() -> user.optString("uname").equals(text(tabs, R.id.teacher_name_text))));
		assertEquals("金牌教师", text(tabs, R.id.teacher_subject_text));
		assertEquals(user.getString("classHourTotal") + "个小时", text(tabs, R.id.total_class_hour_text));
		// The rating is a float and the server's total a double, so they are compared within 0.05.
		assertEquals((float) eval.getDouble("total"), ((RatingBar) tabs.findViewById(R.id.new_evaluate_rb)).getRating(), 0.05f);
		assertEquals(eval.getString("favourableRate") + "%", text(tabs, R.id.good_evaluate_text));
		assertEquals(eval.getString("evaluateTotal"), text(tabs, R.id.credit_number));

		// the seeded teacher has not changed the first password: the prompt leads there
		ShadowDialog.getLatestDialog().findViewById(R.id.button_revise).performClick();
		assertEquals(Modify_logonpassword.class.getName(), started(tabs));

		// A new MainActivity starts no other activity: the guide was already closed and the user
		// is logged in.
		assertNull(started(Robolectric.buildActivity(MainActivity.class).setup().get()));
	}
}

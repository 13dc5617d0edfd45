/*
 * Checks the entries on MainActivity's home screen with and without a logged-in teacher.
 * TabsTest.launch opens the app, and StartTest.started reads which screen each click opened. When
 * logged out, some entries open their screen directly while the rest lead to Login. When logged
 * in, the credit figures on the home screen and on TeacherCredit must match what the server
 * reports for LoginTest.ID.
 */
package com.ralnotec.xmteacher.start;

import static com.ralnotec.xmteacher.TestServer.text;
import static com.ralnotec.xmteacher.TestServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RatingBar;

import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.common.HttpConnection;
import com.ralnotec.xmteacher.credit.TeacherCredit;
import com.ralnotec.xmteacher.home.MainActivity;
import com.ralnotec.xmteacher.land.Login;
import com.ralnotec.xmteacher.orders.OrderActivity;
import com.ralnotec.xmteacher.question.SolveQuestion;
import com.ralnotec.xmteacher.question.TReciveQuestion1;
import com.ralnotec.xmteacher.timetable.SchoolTimetable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends Screen {

	/**
	 * Clicks the entry and asserts the name of the activity it started.
	 */
	private static void opens(MainActivity main, int entry, Class<?> screen) {
		main.findViewById(entry).performClick();
		assertEquals(screen.getName(), StartTest.started(main));
	}

	@Test
	public void entriesWhileLoggedOut() {
		// Without a login, orders and received questions open directly, while timetable, answered
		// questions and credit send the user to Login.
		MainActivity main = TabsTest.launch(null, null);
		assertEquals("请登录", text(main, R.id.teacher_name_text));
		opens(main, R.id.teacher_name_text, Login.class);
		opens(main, R.id.order_form, OrderActivity.class);
		opens(main, R.id.school_timetable_rl, Login.class);
		opens(main, R.id.home_recive_btn, TReciveQuestion1.class);
		opens(main, R.id.home_answer_btn, Login.class);
		opens(main, R.id.credit_rl, Login.class);
	}

	@Test
	public void creditScreenShowsTheSummary() throws Exception {
		MainActivity main = TabsTest.launch(LoginTest.ID, "1");
		JSONObject eval = new JSONObject(HttpConnection.executeHttpGet("user/findUserEvaluateNumber", "tuid=" + LoginTest.ID, null));
		// The credit number loads asynchronously, so the test waits for it to equal the server's
		// evaluateTotal.
		assertTrue(until(() -> eval.optString("evaluateTotal").equals(text(main, R.id.credit_number))));
		opens(main, R.id.school_timetable_rl, SchoolTimetable.class);
		opens(main, R.id.home_answer_btn, SolveQuestion.class);

		main.findViewById(R.id.credit_rl).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		TeacherCredit credit = Robolectric.buildActivity(TeacherCredit.class, intent).setup().get();
		// The rating bar only needs to be within 0.05 of the total, but the text must show the
		// total as a float, so a total of 4 reads "4.0".
		float total = (float) eval.getDouble("total");
		assertEquals(total, ((RatingBar) credit.findViewById(R.id.credit_get_aver)).getRating(), 0.05f);
		assertEquals(total + "", text(credit, R.id.credit_get_grade));
		assertEquals(eval.getString("evaluateTotal"), text(credit, R.id.credit_get_personNum));
		assertEquals(String.valueOf((float) eval.getDouble("communicate")), text(credit, R.id.credit_get_communicationGrade));
		assertEquals(String.valueOf((float) eval.getDouble("teachAttitude")), text(credit, R.id.credit_get_attitudeGrade));
		assertEquals(String.valueOf((float) eval.getDouble("serve")), text(credit, R.id.credit_get_figureGrade));
	}
}

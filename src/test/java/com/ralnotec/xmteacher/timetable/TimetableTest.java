/*
 * Runs the timetable screens against TestServer, logged in as teacher 1. It covers the month
 * calendar, the week rows with their leave-word dialog, the day detail's confirm, evaluate and
 * leave-word actions, and a seed the server fails on. Every click that loads data is followed by
 * settle, which idles the main looper until no ProgressDialog shows. Server state after a change
 * is read back through served, polled with until. press, touch, tapDay and tapColumn turn a day
 * into touch points on the custom views.
 */
package com.ralnotec.xmteacher.timetable;

import static com.ralnotec.xmteacher.TestServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.TestServer;
import com.ralnotec.xmteacher.calendar.CalendarView;
import com.ralnotec.xmteacher.calendar.CalendarWeekView;
import com.ralnotec.xmteacher.common.DateUtils;
import com.ralnotec.xmteacher.common.HttpConnection;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The timetable's jobs against the stand-in server, logged in as the seeded teacher 1. */
@RunWith(RobolectricTestRunner.class)
public class TimetableTest {

	/**
	 * Several tests change server data, so every test starts from a reset server with teacher 1
	 * logged in.
	 */
	@Before
	public void login() throws Exception {
		TestServer.reset();
		TestServer.loginAs("1");
	}

	/**
	 * Today shifted by n days, so -1 is yesterday; Calendar.add carries into the month and the
	 * year.
	 */
	static Calendar cal(int n) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, n);
		return c;
	}

	static String day(int n) {
		return DateUtils.toStringYearMonthDay(cal(n));
	}

	/**
	 * Steps one day at a time until the formatted date equals to, so the time of day in from does
	 * not matter. to must be the same day or later in that format, or the loop never ends.
	 */
	static int daysFrom(Date from, String to) {
		Calendar c = Calendar.getInstance();
		c.setTime(from);
		int i = 0;
		while (!DateUtils.getYearAndMonthAndDay(c.getTime()).equals(to)) {
			c.add(Calendar.DAY_OF_MONTH, 1);
			i++;
		}
		return i;
	}

	/** Idles the main looper until no loading dialog shows (the screen's request came back). */
	static void settle() throws InterruptedException {
		// At most 200 rounds with a 50 ms sleep each, about ten seconds, before the test fails.
		for (int i = 0; i < 200; i++) {
			// Idling runs the UI work that has been posted; the sleep gives a request on another
			// thread time to finish.
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = false;
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				// Only a showing ProgressDialog counts as loading; other open dialogs do not hold
				// settle back.
				busy |= d instanceof ProgressDialog && d.isShowing();
			}
			if (!busy) {
				return;
			}
			Thread.sleep(50);
		}
		fail("no reply");
	}

	/** Teach date id of the day as the server holds it now. */
	static JSONObject served(String date, int id) throws Exception {
		// Queries the day's orders as teacher 1 and scans every order's teach dates for the id;
		// null means no date with that id is served.
		JSONArray orders = new JSONArray(HttpConnection.executeHttpGet("order/findOrderByForDay",
				"uid=1&utype=1&date=" + date, null));
		for (int i = 0; i < orders.length(); i++) {
			JSONArray dates = orders.getJSONObject(i).getJSONArray("orderTeachDates");
			for (int j = 0; j < dates.length(); j++) {
				if (dates.getJSONObject(j).getInt("orderTeachDateid") == id) {
					return dates.getJSONObject(j);
				}
			}
		}
		return null;
	}

	static void touch(View v, int action, float x, float y) {
		// One event per call, with down time, event time and meta state all 0.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** A press and release, as on the month / week buttons and on a calendar cell. */
	static void press(View v, float x, float y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
	}

	/** The day's cell: 7.5 columns of the width, a week-title row of 0.91/7 of the height, 6 rows. */
	static void tapDay(CalendarView v, String day) {
		// i counts cells from the calendar's selected start date, taken as cell 0, so i can cover
		// days outside the shown month.
		int i = daysFrom(v.getSelectedStartDate(), day);
		// For a height of 700, the title row is 700 / 7 * 1.3 * 0.7 = 91 and each of the six rows
		// is (700 - 91) / 6 = 101.5. Cell 9 then lies in column 2, row 1, at x = 2.5w and y = 91 +
		// 1.5 * 101.5 = 243.25.
		float w = v.getWidth() / 7.5f, h = v.getHeight(), week = h / 7f * 1.3f * 0.7f;
		press(v, (i % 7 + 0.5f) * w, week + (i / 7 + 0.5f) * (h - week) / 6f);
	}

	static String text(Activity a, int... ids) {
		String s = "";
		for (int id : ids) {
			// The ids' texts are joined with single spaces, in argument order.
			s += (s.isEmpty() ? "" : " ") + ((TextView) a.findViewById(id)).getText();
		}
		return s;
	}

	static int month(int plus) {
		Calendar c = Calendar.getInstance();
		// Gives the month number, from 1, that is plus months away from now; for plus 1 in
		// December it wraps to 1.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, plus);
		return c.get(Calendar.MONTH) + 1;
	}

	@Test
	public void monthShowsMarksOpensDayAndMoves() throws Exception {
		SchoolTimetable a = Robolectric.buildActivity(SchoolTimetable.class).setup().get();
		settle();
		CalendarView calendar = (CalendarView) a.findViewById(R.id.calendar);
		assertEquals(month(0) + "月", text(a, R.id.calendarCenter));
		// Today must be marked in the seeded data.
		assertTrue(calendar.findSchoolTimetableItem(cal(0), calendar.mTimetable));
		tapDay(calendar, day(0));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SchoolTimetableDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(day(0), next.getStringExtra("downDate"));

		// two months on nothing is seeded: the toast, and the last lessons stay
		a.findViewById(R.id.calendarRight).performClick();
		settle();
		a.findViewById(R.id.calendarRight).performClick();
		settle();
		assertEquals(month(2) + "月", text(a, R.id.calendarCenter));
		assertEquals("暂无更多课表", ShadowToast.getTextOfLatestToast());
		// The empty month leaves the earlier lessons in place, so five days ahead is still marked.
		assertTrue(calendar.findSchoolTimetableItem(cal(5), calendar.mTimetable));
	}

	@Test
	public void weekShowsLeaveWordsAndOpensSlots() throws Exception {
		SchoolTimetable a = Robolectric.buildActivity(SchoolTimetable.class).setup().get();
		settle();
		press(a.findViewById(R.id.week), 1, 1);
		settle();
		assertEquals(View.GONE, a.findViewById(R.id.monthLayout).getVisibility());
		assertEquals("上午", text(a, R.id.txtBefore));

		CalendarWeekView week = (CalendarWeekView) a.findViewById(R.id.weekcalendar);
		// beginDate is the week's first day as a date string, so later moves are compared as
		// strings.
		String thisWeek = week.beginDate;
		a.findViewById(R.id.weekRight).performClick();
		settle();
		assertEquals(DateUtils.addDate(thisWeek, 7), week.beginDate);
		// If today ends the week, tomorrow lies in the next week. The view then stays there so
		// that tomorrow's column is shown.
		if (day(1).compareTo(week.beginDate) < 0) {
			a.findViewById(R.id.weekLeft).performClick();
			settle();
			assertEquals(thisWeek, week.beginDate);
		}

		// tomorrow: the teacher's own leave word in the forenoon, a student's in the afternoon
		int col = daysFrom(DateUtils.getStringToDateyyyyMMdd(week.beginDate), day(1));
		View before = a.findViewById(R.id.weekbefore), noon = a.findViewById(R.id.weeknoon);
		tapColumn(before, col);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ListView words = (ListView) dialog.findViewById(R.id.listViewLeaveword);
		assertEquals(1, words.getAdapter().getCount());
		View row = words.getAdapter().getView(0, null, words);
		assertEquals("李明", ((TextView) row.findViewById(R.id.leaveword_item_name)).getText().toString());
		assertEquals("明天带上错题本", ((TextView) row.findViewById(R.id.leaveword_item_message)).getText().toString());
		dialog.dismiss();

		// The afternoon row does not open a dialog; it starts the detail screen for that day and
		// slot.
		tapColumn(noon, col);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(day(1), next.getStringExtra("downDate"));
		assertEquals("下午", next.getStringExtra("specificTime"));

		press(a.findViewById(R.id.month), 1, 1);
		assertEquals(View.VISIBLE, a.findViewById(R.id.monthLayout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.weekLayout).getVisibility());
	}

	/** The row draws its day columns (and their touch areas) on a canvas; tap column col. */
	static void tapColumn(View row, int col) {
		// The bitmap takes the row's current size, so the row must already be laid out with a
		// nonzero size, or createBitmap throws.
		row.draw(new Canvas(Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888)));
		// Integer column width: for a 700-pixel row it is 100, so column 3 is tapped at x 350.
		int d = row.getWidth() / 7;
		touch(row, MotionEvent.ACTION_DOWN, d * col + d / 2, row.getHeight() / 2);
		// Runs what the tap posted, a dialog or an activity start, before the caller checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void dayDetailConfirmsEvaluatesAndTakesLeaveWords() throws Exception {
		// No slot extra is given, so every slot holding a lesson that day is shown.
		Intent intent = new Intent().putExtra("downDate", day(-1));
		final SchoolTimetableDetailActivity a = Robolectric
				.buildActivity(SchoolTimetableDetailActivity.class, intent).setup().get();
		settle();
		assertEquals(DateUtils.getYearAndMonthAndDayAndWeek(day(-1)), text(a, R.id.school_timetable_detail_title));
		assertEquals(View.VISIBLE, a.findViewById(R.id.forenoonl_ll).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.afternoon_ll).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.night_ll).getVisibility());
		assertEquals("赵小刚 " + a.getString(R.string.time_range_forenoon) + " 西城区金融街9号 初二数学 13900000003",
				text(a, R.id.forenoon_name, R.id.forenoon_time_text_val, R.id.forenoon_address_text_val,
						R.id.forenoon_subject_text_val, R.id.forenoon_tel_text));
		assertFalse(a.findViewById(R.id.forenoon_leaveword_btn).isEnabled());
		assertFalse(a.findViewById(R.id.forenoon_evaluate_img_btn).isEnabled());

		// confirm yesterday's forenoon lesson (teach date 61); offline it says so and stays to confirm
		View affirm = a.findViewById(R.id.forenoon_affirm_btn);
		assertTrue(affirm.isEnabled());
		// The active network is removed so the app sees no connection; the original info is kept
		// and put back later.
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		affirm.performClick();
		// Offline, pressing OK in the confirm dialog only shows the network toast and leaves the
		// button enabled.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_affirm_btn_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getString(R.string.net_reminder), ShadowToast.getTextOfLatestToast());
		assertTrue(affirm.isEnabled());
		shadowOf(cm).setActiveNetworkInfo(online);
		affirm.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The confirm dialog's window must be laid out wider than 200 pixels.
		assertTrue(ShadowDialog.getLatestDialog().getWindow().getDecorView().getWidth() > 200);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_affirm_btn_ok).performClick();
		// The button is disabled as soon as OK is pressed, before the reply; tConfirm on the
		// server is then polled until it is "1".
		assertFalse(affirm.isEnabled());
		assertTrue(until(() -> "1".equals(served(day(-1), 61).getString("tConfirm"))));

		// next day and back reloads: the finished lesson now takes an evaluation
		a.findViewById(R.id.add_to_day).performClick();
		settle();
		assertEquals(DateUtils.getYearAndMonthAndDayAndWeek(day(0)), text(a, R.id.school_timetable_detail_title));
		// Coming back reloads yesterday: the confirmed lesson keeps confirm disabled and now
		// enables evaluate.
		a.findViewById(R.id.reduce_to_day).performClick();
		settle();
		View evaluate = a.findViewById(R.id.forenoon_evaluate_img_btn);
		assertFalse(affirm.isEnabled());
		assertTrue(evaluate.isEnabled());
		evaluate.performClick();
		send(""); // the server refuses an empty one: said so, and the button stays
		assertTrue(until(() -> "您的评价发送失败".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(evaluate.isEnabled());
		evaluate.performClick();
		send("按时完成作业");
		assertTrue(until(() -> "您的评价已经发送".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(evaluate.isEnabled());
		assertTrue(until(() -> "按时完成作业".equals(served(day(-1), 61).optString("evaluateContent"))));

		// tomorrow's forenoon lesson (teach date 24, order 2 of student 101) takes a leave word, sent by the
		// teacher to that student, though order 6 of student 103 comes after it
		a.findViewById(R.id.add_to_day).performClick();
		settle();
		a.findViewById(R.id.add_to_day).performClick();
		// Two days forward from yesterday is tomorrow, where the lesson is not yet due for
		// confirming.
		settle();
		assertFalse(a.findViewById(R.id.forenoon_affirm_btn).isEnabled());
		a.findViewById(R.id.forenoon_leaveword_btn).performClick();
		send("下次讲函数");
		assertTrue(until(() -> "您的留言已经发送".equals(ShadowToast.getTextOfLatestToast())));
		// The seeded leave word plus the new one make two, with the new one second.
		assertTrue(until(() -> served(day(1), 24).getJSONArray("lseaveWord").length() == 2));
		JSONObject word = served(day(1), 24).getJSONArray("lseaveWord").getJSONObject(1);
		assertEquals("下次讲函数", word.getString("leavewordContent"));
		assertEquals("1", word.getString("sendUserid"));
		assertEquals("101 2", word.getString("receiveUserid") + " " + word.getString("orderid"));
	}

	@Test
	public void failedFetchesHideTheLoading() throws Exception {
		// a seed the stand-in fails on (500, so a null reply): an order with no users to name
		Path seed = Files.createTempFile("seed", ".json");
		// An order that names no users, which the server fails on while serving; each screen must
		// still come up without the loading dialog.
		Files.write(seed, "{\"images\":[],\"orders\":[{\"tuid\":\"1\"}]}".getBytes());
		System.setProperty("stub.seed", seed.toString());
		try {
			// The server is reset after stub.seed is set, so it starts from this file.
			TestServer.reset();
			SchoolTimetable a = Robolectric.buildActivity(SchoolTimetable.class).setup().get();
			settle();
			press(a.findViewById(R.id.week), 1, 1);
			settle();
			Intent intent = new Intent().putExtra("downDate", day(0));
			SchoolTimetableDetailActivity d = Robolectric.buildActivity(SchoolTimetableDetailActivity.class, intent)
					.setup().get();
			settle();
			assertEquals(DateUtils.getYearAndMonthAndDayAndWeek(day(0)), text(d, R.id.school_timetable_detail_title));
		} finally {
			// The property, the file and the server are all restored in finally, so later tests
			// get the normal data even after a failure.
			System.clearProperty("stub.seed");
			Files.delete(seed);
			TestServer.reset();
		}
	}

	/** Types into the open input dialog and presses the keyboard's send key. */
	static void send(String text) {
		// The input dialog must be the latest dialog shown; evaluations and leave words both use
		// its leaveMessage field.
		EditText input = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.leaveMessage);
		input.setText(text);
		// Runs the field's editor action with IME_ACTION_SEND, as the keyboard's send key does.
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
	}
}

/*
 * Feeds hand-built order JSON to the calendar views and checks which days and slots they mark and
 * which taps they pass through. Only the last test uses the server. order builds one order of a
 * status with its teach dates. day and cal reuse TimetableTest's offsets from today, so the rules
 * are checked around the current date. The week-view test instead fixes a date to check the week
 * range and the number of day circles.
 */
package com.ralnotec.xmteacher.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.TestServer;
import com.ralnotec.xmteacher.application.Memory;
import com.ralnotec.xmteacher.calendar.CalendarView;
import com.ralnotec.xmteacher.calendar.CalendarWeekView;
import com.ralnotec.xmteacher.calendar.WeekMonthView;
import com.ralnotec.xmteacher.calendar.classInfoView;
import com.ralnotec.xmteacher.common.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Which days and slots the calendars mark (and let a tap through), as the server's orders say. */
@RunWith(RobolectricTestRunner.class)
public class MarkingRulesTest {

	/** An order of the given status holding teach dates {id, day, slot, status, isEvaluate}. */
	static JSONObject order(int status, String[]... dates) throws JSONException {
		// Each teach date is a five-string array read by position; every date gets both leave-word
		// fields as "0".
		JSONArray a = new JSONArray();
		for (String[] d : dates) {
			a.put(new JSONObject().put("orderTeachDateid", d[0]).put("teachDate", d[1]).put("specificTime", d[2])
					.put("status", d[3]).put("isEvaluate", d[4]).put("tleaveword", "0").put("sleaveword", "0"));
		}
		return new JSONObject().put("status", status).put("orderTeachDates", a);
	}

	static String day(int n) {
		return TimetableTest.day(n);
	}

	static Calendar cal(int n) {
		return TimetableTest.cal(n);
	}

	@Test
	public void monthMarksDaysByOrderAndTeachDateStatus() throws Exception {
		CalendarView v = new CalendarView(RuntimeEnvironment.getApplication());
		// Today is in an order of status 2. Tomorrow has a date of status 3 and the next day one
		// of status 0, both in an order of status 1. Day 3 is in an order of status 3 and day 4 in
		// one of status 5.
		v.setSchoolTimetable(new JSONArray()
				.put(order(2, new String[] { "1", day(0), "上午", "0", "0" }))
				.put(order(1, new String[] { "2", day(1), "上午", "3", "1" }, new String[] { "3", day(2), "上午", "0", "1" }))
				.put(order(3, new String[] { "4", day(3), "晚上", "2", "0" }))
				.put(order(5, new String[] { "5", day(4), "下午", "0", "0" })));
		// findSchoolTimetableItem fills t with the found day's values and returns whether the day
		// is marked, so each check after a call reads that day.
		CalendarView.Timetable t = v.mTimetable;
		assertTrue(v.findSchoolTimetableItem(cal(0), t)); // paid order: a lesson
		assertEquals("2", t.getStatus());
		assertTrue(v.findSchoolTimetableItem(cal(1), t)); // the teach date's status wins
		assertEquals("3", t.getStatus());
		assertEquals("1", t.getTevaluate()); // evaluated: red flag
		assertTrue(v.findSchoolTimetableItem(cal(2), t)); // unpaid, evaluated only: no status
		assertFalse(t.isExistStatus());
		assertTrue(v.findSchoolTimetableItem(cal(3), t));
		assertEquals("2", t.getStatus());
		assertEquals("", t.getTevaluate());
		// The order of status 5 has a date on day 4, yet nothing is marked there.
		assertFalse(v.findSchoolTimetableItem(cal(4), t)); // closed order
		assertFalse(v.findSchoolTimetableItem(cal(5), t)); // no lesson

		// a tap opens only a day with a status: not the evaluated-only day
		final List<String> opened = new ArrayList<String>();
		v.setOnItemClickListener((start, end, down) -> opened.add(DateUtils.getYearAndMonthAndDay(down)));
		// measure with unspecified sizes lets the view choose its size; layout then applies it,
		// which tapDay needs to compute cell positions.
		v.measure(0, 0);
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		// Days 0 to 2 are tapped; only the two days with a status reach the listener, in tap
		// order.
		for (int n = 0; n <= 2; n++) {
			TimetableTest.tapDay(v, day(n));
		}
		assertEquals(Arrays.asList(day(0), day(1)), opened);
	}

	@Test
	public void weekRowTakesTapsOnItsSlotsWithAPaidOrDoneStatus() throws Exception {
		classInfoView v = new classInfoView(RuntimeEnvironment.getApplication());
		// specific chooses the slot this row shows; dates in other slots take no taps here.
		v.specific = "上午";
		// Status 2 holds today in the row's slot and tomorrow in another slot. Status 1 holds a
		// date of status 0 and one of status 4. Statuses 5 and 3 both hold day 4. The listener
		// records the teach date id of each tap let through.
		v.setSchoolTimetableAndDates(new JSONArray()
				.put(order(2, new String[] { "1", day(0), "上午", "0", "0" }, new String[] { "2", day(1), "下午", "0", "0" }))
				.put(order(1, new String[] { "3", day(2), "上午", "0", "0" }, new String[] { "4", day(3), "上午", "4", "1" }))
				.put(order(5, new String[] { "5", day(4), "上午", "0", "0" }))
				.put(order(3, new String[] { "6", day(4), "上午", "3", "0" })),
				DateUtils.getBeginDateInEndDate(day(0), day(6)), new HashMap<String, Bitmap>());
		final List<String> tapped = new ArrayList<String>();
		v.setClassInfoViewInterface((sender, date, json) -> tapped.add(json.optString("orderTeachDateid")));
		// Seven 100-pixel columns, one per day from day(0). The row is drawn before the taps
		// because it sets up its touch areas while drawing.
		v.layout(0, 0, 700, 100);
		v.draw(new Canvas(Bitmap.createBitmap(700, 100, Bitmap.Config.ARGB_8888)));
		for (int i = 0; i < 7; i++) {
			// Each tap hits the middle of column i, at x = 100 * i + 50; day 3 is at x 350.
			TimetableTest.touch(v, MotionEvent.ACTION_DOWN, 100 * i + 50, 50);
		}
		// a lesson; not another slot; not an unpaid order's date; its done date; the first order that counts
		assertEquals(Arrays.asList("1", "4", "6"), tapped);
	}

	@Test
	public void weekViewsShowTheWeekOfASetDayInItsMonth() throws Exception {
		Date day = DateUtils.getStringToDateyyyyMMdd("2026-10-28"); // its week ends on October 31
		CalendarWeekView v = new CalendarWeekView(RuntimeEnvironment.getApplication());
		WeekMonthView w = new WeekMonthView(RuntimeEnvironment.getApplication());
		// Both views take the Sunday-to-Saturday week holding the date; 2026-10-28 is a Wednesday,
		// so the week runs from the 25th to the 31st.
		v.setCalendarData(day);
		w.setCalendarData(day);
		assertEquals("2026-10-25 2026-10-31", v.beginDate + " " + v.endDate);
		assertEquals("2026-10-25 2026-10-31", w.beginDate + " " + w.endDate);
		// every day is in the month shown: a circle each, on a redraw as on the first draw
		v.measure(0, 0);
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		final int[] circles = new int[1];
		// This Canvas only counts drawCircle calls and paints nothing.
		Canvas c = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawCircle(float cx, float cy, float r, Paint p) {
				circles[0]++;
			}
		};
		v.draw(c);
		// The first draw's count is discarded, so the check covers a redraw alone, which must
		// still give seven circles.
		circles[0] = 0;
		v.draw(c);
		assertEquals(7, circles[0]);
	}

	@Test
	public void dayDetailOpenedForASlotShowsOnlyThatSlot() throws Exception {
		// This test alone needs the server: it starts it and sets the user id in Memory directly.
		TestServer.start();
		Memory.setUserId("1");
		// Yesterday is opened with a slot given, so only that slot's section should show.
		Intent intent = new Intent().putExtra("downDate", day(-1)).putExtra("specificTime", "下午");
		SchoolTimetableDetailActivity a = Robolectric.buildActivity(SchoolTimetableDetailActivity.class, intent)
				.setup().get();
		TimetableTest.settle();
		assertEquals(View.GONE, a.findViewById(R.id.forenoonl_ll).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.afternoon_ll).getVisibility());
		assertEquals("张小明", TimetableTest.text(a, R.id.afternoon_name));
		// another day shows every slot again
		a.findViewById(R.id.reduce_to_day).performClick();
		// settle after each move waits for that day's request before the next click.
		TimetableTest.settle();
		a.findViewById(R.id.add_to_day).performClick();
		TimetableTest.settle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.forenoonl_ll).getVisibility());
	}
}

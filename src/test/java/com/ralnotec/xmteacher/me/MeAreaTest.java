/*
 * Robolectric tests of the students, messages, me tab, settings and profile screens against
 * StubServer, which each test reseeds first. open writes the stored login the way Login leaves it,
 * then builds MainActivity; replies are awaited with TestServer.until, and codes are read back
 * from the recorded SMS. find, click, type and text work on an Activity, Dialog or View alike, and
 * next builds the activity another one last started. marked and tap read and touch the week grid
 * by its drawn geometry.
 */
package com.ralnotec.xmteacher.me;

import static com.ralnotec.xmteacher.TestServer.loadMore;
import static com.ralnotec.xmteacher.TestServer.rows;
import static com.ralnotec.xmteacher.TestServer.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.TestServer;
import com.ralnotec.xmteacher.application.Memory;
import com.ralnotec.xmteacher.calendar.WeekMonthView;
import com.ralnotec.xmteacher.common.HttpConnection;
import com.ralnotec.xmteacher.common.SharedPreferencesUtil;
import com.ralnotec.xmteacher.dialog.DialogInput;
import com.ralnotec.xmteacher.home.MainActivity;
import com.ralnotec.xmteacher.land.Login;
import com.ralnotec.xmteacher.setting.Modify_logonpassword;
import com.ralnotec.xmteacher.setting.Moneycenter;
import com.ralnotec.xmteacher.setting.SettingActivity;
import com.ralnotec.xmteacher.setting.SiteListActivity;
import com.ralnotec.xmteacher.user.Modification;
import com.ralnotec.xmteacher.user.UserInfoPage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Seed teachers: 1 (3 subjects, 2 album images), 2 (no slots), 3 (nothing), 4 (11 students, 11 messages, types 1-4). */
@RunWith(RobolectricTestRunner.class)
public class MeAreaTest {
	/**
	 * Seeded login of teacher 1: its settings page shows PHONE, and flag(PHONE, PASSWORD) is "1"
	 * until a test changes the password; open stores PASSWORD as the saved password.
	 */
	static final String PHONE = "13800138000", PASSWORD = "abc12345";

	@Before
	public void reset() throws Exception {
		// Reseeding before every test keeps changed phones, passwords, saved slots and sent codes
		// from leaking into the next one.
		TestServer.reset();
	}

	static void click(Object in, int id) {
		find(in, id).performClick();
	}

	/** A fresh start after Login stored teacher uid; waits for the home tab's name, then opens tab (0: none). */
	static MainActivity open(String uid, String firstLogin, int tab) throws Exception {
		// The teacher id, username and cached userInfo are cleared so the new MainActivity fetches
		// the profile again instead of reusing the previous test's.
		Memory app = (Memory) RuntimeEnvironment.getApplication();
		app.setteachersId("");
		app.setusername("");
		app.userInfo = null;
		// Stored as false, so the first-run check of the start screen sees false.
		app.getSharedPreferences("first_pref", 0).edit().putBoolean("isFirstIn", false).commit();
		SharedPreferencesUtil.setValue(app, "userid", uid);
		SharedPreferencesUtil.setValue(app, "firstLogin", firstLogin);
		SharedPreferencesUtil.setPassword(app, PASSWORD);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A non-empty name on the home tab shows the profile reply has arrived.
		assertTrue(until(() -> text(main, R.id.teacher_name_text).length() > 0));
		if (tab != 0) {
			click(main, tab);
			// Commits the tab's fragment now, so its views can be found right after this returns;
			// the 100 ms idle lets work it posted run.
			main.getSupportFragmentManager().executePendingTransactions();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		return main;
	}

	static MainActivity meTab(String uid, String uname) throws Exception {
		MainActivity main = open(uid, "1", R.id.home_bottom_me_btn);
		// Waits for the me tab's own name field to show the expected name, which proves that tab's
		// reply came.
		assertTrue(until(() -> uname.equals(text(main, R.id.me_teacher_name_text))));
		return main;
	}

	static String text(Object in, int id) {
		return ((TextView) find(in, id)).getText().toString();
	}

	static View find(Object in, int id) {
		// An Activity or Dialog is searched by its own findViewById, and anything else is treated
		// as a View.
		return in instanceof Activity ? ((Activity) in).findViewById(id)
				: in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
	}

	static void type(Object in, int id, String s) {
		((EditText) find(in, id)).setText(s);
	}

	static <T extends Activity> T next(Activity from, Class<T> c) {
		// getNextStartedActivity removes the intent from the shadow's queue, so started and next
		// on the same activity each use up one start; the intent's extras reach the built
		// activity.
		return Robolectric.buildActivity(c, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static int res(String name, String type) {
		// Looks up a resource by name, so tests can build ids such as message_payment_text from
		// strings.
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, type, "com.ralnotec.xmteacher");
	}

	static int id(String name) {
		return res(name, "id");
	}

	/** How many slots the week grid draws with the saved-slot icon. */
	static int marked(WeekMonthView w) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(w.getWidth(), w.getHeight(), Bitmap.Config.ARGB_8888));
		w.draw(canvas);
		// The shadow canvas records a text description of what was drawn, and each saved-slot icon
		// adds one occurrence of that drawable's name. The limit -1 keeps a trailing empty piece:
		// "a delete_classtable" splits into two pieces, giving 1, while with a limit of 0 it would
		// give 0.
		return shadowOf(canvas).getDescription().split("delete_classtable", -1).length - 1;
	}

	/** Taps the slot of column day (0: Sunday), row slot (0: forenoon), as drawn. */
	static void tap(WeekMonthView w, int day, int slot) {
		int width = w.getWidth(), h = w.getHeight();
		// Draws the view once before the touch; the count itself is ignored.
		marked(w);
		// Mirrors the grid's geometry. For a 700 x 700 view: left 70, columns (700 - 70) / 7 = 90
		// wide, weekH 700 / 7 * 1.3 * 0.7 = 91.
		float left = width / 10, cellW = (width - left) / 7f, weekH = h / 7f * 1.3f * 0.7f;
		// Continuing 700 x 700: cellH (700 - 91) / 6 + 10 = 111.5, and slot 0 lands at y = 204.75
		// + 10 + 55.75 = 270.5, while column 1 is at x = 70 + 1.5 * 90 = 205.
		float cellH = (h - weekH) / 6 + 10, y = 3 * weekH * 3 / 4 + 10 + slot * (cellH + 10) + cellH / 2;
		// A lone ACTION_DOWN is enough for the grid to toggle a slot, as the marked counts in the
		// tests show.
		w.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, left + (day + 0.5f) * cellW, y, 0));
	}

	static String flag(String phone, String password) throws Exception {
		// Logs in straight through HttpConnection, bypassing any screen. The form body is built
		// raw, so callers must encode special characters; the tests expect "1" for valid
		// credentials and "3" for a password that has since been replaced.
		return new JSONObject(HttpConnection.executeHttpPost("user/login",
				"username=" + phone + "&password=" + password + "&userType=1", null)).getString("flag");
	}

	@Test
	public void studentsPageAndCall() throws Exception {
		MainActivity main = open("4", "1", R.id.home_bottom_student_btn);
		ListView list = (ListView) main.findViewById(R.id.student_list);
		// Teacher 4 has 11 students; the first page shows 10, and the footer loads the eleventh.
		assertTrue(until(() -> rows(list) == 10));
		loadMore(list);
		assertTrue(until(() -> rows(list) == 11));
		// Position 11 is the eleventh student, since position 0 is the header.
		View row = list.getAdapter().getView(11, null, list);
		click(row, R.id.student_list_callPhone);
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("学生11", text(call, R.id.call_student_name));
		assertEquals("13700000211", text(call, R.id.call_student_phone));
		click(call, R.id.call_student_callnow);
		// Calling closes the dialog and starts ACTION_CALL with a tel: URI of the student's
		// number; cancel only closes it.
		assertFalse(call.isShowing());
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13700000211", dial.getDataString());
		click(row, R.id.student_list_callPhone);
		call = ShadowAlertDialog.getLatestAlertDialog();
		click(call, R.id.call_student_callcancel);
		assertFalse(call.isShowing());
	}

	@Test
	public void messagesByCategoryWithPaging() throws Exception {
		MainActivity main = open("4", "1", R.id.home_bottom_msg_btn);
		// The expected count of each category comes from the server itself, not from numbers fixed
		// in the test.
		JSONObject n = new JSONObject(HttpConnection.executeHttpGet("message/findMessageMsgTypeTotal", "userid=4", null));
		ListView list = (ListView) main.findViewById(R.id.message_list);
		assertTrue(until(() -> rows(list) == 10));
		loadMore(list);
		assertTrue(until(() -> rows(list) == 11));
		// The three arrays are index-aligned: the tab's view-name part, the server's total key and
		// the row title.
		String[] tab = { "payment", "order", "class", "evaluation" }, key = { "bill", "order", "course", "evaluate" };
		String[] title = { "账单", "订单", "课程", "评价" };
		for (int i = 0; i < 4; i++) {
			int c = n.getInt(key[i] + "Total");
			assertEquals("(" + c + ")", text(main, id("message_" + tab[i] + "_text")));
			click(main, id("message_" + tab[i]));
			// The selected tab's label turns opaque orange-ish ARGB 0xFFFC9842.
			assertEquals(0xFFFC9842, ((TextView) main.findViewById(id("message_" + tab[i] + "_lable"))).getCurrentTextColor());
			// Switching categories replaces the list with exactly that category's rows; positions
			// 1 to c skip the header.
			assertTrue(until(() -> rows(list) == c));
			for (int r = 1; r <= c; r++) {
				View row = list.getAdapter().getView(r, null, list);
				assertEquals(title[i], text(row, R.id.message_list_title));
				ImageView icon = (ImageView) row.findViewById(R.id.message_list_img);
				assertEquals(res("message_list_" + tab[i], "drawable"), shadowOf(icon.getDrawable()).getCreatedFromResId());
			}
		}
	}

	@Test
	public void emptyStudentsAndMessages() throws Exception {
		MainActivity none = open("3", "1", R.id.home_bottom_student_btn);
		// Teacher 3 has no students, so the tab shows a toast instead of rows.
		assertTrue(until(() -> "没有学生信息".equals(toast())));
		click(none, R.id.home_bottom_msg_btn);
		none.getSupportFragmentManager().executePendingTransactions();
		assertEquals("没有任何消息", toast());
		// Every counter, including the system one, shows (0).
		assertTrue(until(() -> "(0)".equals(text(none, R.id.message_system_text))));
		assertEquals(0, rows((ListView) none.findViewById(R.id.message_list)));
		assertEquals("没有任何消息", toast());

		MainActivity main = open("4", "1", R.id.home_bottom_msg_btn);
		ListView list = (ListView) main.findViewById(R.id.message_list);
		assertTrue(until(() -> rows(list) == 10));
		click(main, R.id.message_system);
		// Teacher 4 has messages but none of the system type: the toast shows and the 10 rows
		// shown before are cleared.
		assertTrue(until(() -> "没有消息!".equals(toast())));
		assertEquals(0, rows(list));
	}

	@Test
	public void savesTwoSlotsAndSeesThemAfterRestart() throws Exception {
		MainActivity main = meTab("1", "李明");
		assertEquals("金牌教师", text(main, R.id.me_teacher_subject_text));
		LinearLayout subjects = (LinearLayout) main.findViewById(R.id.teacher_subject_ll);
		assertEquals(3, subjects.getChildCount());
		assertEquals("高一数学", text(subjects.getChildAt(0), R.id.subject_item_name));
		assertEquals("￥150", text(subjects.getChildAt(0), R.id.subject_item_price));
		assertTrue(until(() -> ((ImageView) main.findViewById(R.id.me_teacher_head_img)).getDrawable() != null));
		WeekMonthView w = (WeekMonthView) main.findViewById(R.id.week_month_view);
		click(main, R.id.nextweek_btn);
		click(main, R.id.nextweek_btn);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 14);
		// The header shows the year and the month without zero padding, one-based; if the date two
		// weeks on is 5 March 2024 it reads 2024-3.
		assertEquals(c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1), text(main, R.id.me_fragment_week_text));
		// Monday forenoon and Tuesday's third slot of that week.
		tap(w, 1, 0);
		tap(w, 2, 2);
		assertEquals(2, marked(w));
		View last = subjects.getChildAt(2);
		click(main, R.id.set_teach_date_btn);
		assertTrue(until(() -> "授课时间已保存".equals(toast())));
		// Saving rebuilds the subject list: the test waits until the last child is no longer the
		// view kept before saving, then checks that it still has three.
		assertTrue(until(() -> subjects.getChildAt(subjects.getChildCount() - 1) != last));
		assertEquals(3, subjects.getChildCount());

		// A fresh start reads the slots back from the server, so the same two are marked again.
		MainActivity again = meTab("1", "李明");
		WeekMonthView w2 = (WeekMonthView) again.findViewById(R.id.week_month_view);
		click(again, R.id.nextweek_btn);
		click(again, R.id.nextweek_btn);
		assertEquals(2, marked(w2));
	}

	@Test
	public void onlySlotsAfterTomorrowToggle() throws Exception {
		MainActivity main = meTab("2", "陈静");
		WeekMonthView w = (WeekMonthView) main.findViewById(R.id.week_month_view);
		click(main, R.id.set_teach_date_btn);
		// Saving with nothing picked shows a toast and sends nothing.
		assertEquals("请选择授课时间", toast());
		// DAY_OF_WEEK - 1 gives 0 for Sunday, matching tap's column numbering.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		tap(w, today, 0);
		// Tomorrow, capped at Saturday's column; neither today nor tomorrow can be picked.
		tap(w, Math.min(6, today + 1), 1);
		click(main, R.id.upweek_btn);
		tap(w, 3, 2);
		// Taps today, tomorrow and in the previous week all leave nothing selected.
		assertEquals(0, w.getSelectCount());
		click(main, R.id.nextweek_btn);
		click(main, R.id.nextweek_btn);
		tap(w, 6, 1);
		assertEquals(1, marked(w));
		tap(w, 6, 1);
		// Tapping a picked slot again unmarks it and leaves nothing selected.
		assertEquals(0, marked(w));
		assertEquals(0, w.getSelectCount());
	}

	@Test
	public void profilePageAndEntries() throws Exception {
		MainActivity main = meTab("1", "李明");
		click(main, R.id.moneycenter);
		assertEquals(Moneycenter.class.getName(), started(main));
		click(main, R.id.locationchoice);
		assertEquals(SiteListActivity.class.getName(), started(main));
		click(main, R.id.personage_information);
		UserInfoPage page = next(main, UserInfoPage.class);
		assertTrue(until(() -> "李明".equals(text(page, R.id.text_show_uname))));
		assertEquals("金牌教师", text(page, R.id.text_show_teacherType));
		assertTrue(until(() -> ((ImageView) page.findViewById(R.id.child_img2)).getDrawable() != null));
		// Teacher 1 has two album images, so the third image view stays empty.
		assertNull(((ImageView) page.findViewById(R.id.child_img3)).getDrawable());
		HorizontalScrollView album = (HorizontalScrollView) page.findViewById(R.id.id_gallery);
		click(page, R.id.imageButton_nextone);
		// One step moves the album 135 px; going back twice stops at 0 instead of going negative.
		assertEquals(135, album.getScrollX());
		click(page, R.id.imageButton_previousone);
		click(page, R.id.imageButton_previousone);
		assertEquals(0, album.getScrollX());
		click(page, R.id.apply_alter_button);
		Modification m = next(page, Modification.class);
		assertEquals("提交申请", text(m, R.id.base_activity_title));
		assertEquals("提交", m.getBtnRight().getText().toString());
	}

	/** The me tab's title bar button. */
	static SettingActivity settings(MainActivity main) throws Exception {
		// The me tab's right title button must have been laid out with a width, i.e. shown, before
		// it is clicked.
		assertTrue(find(main, R.id.base_fragment_btnRight_2).getWidth() > 0);
		click(main, R.id.base_fragment_btnRight_2);
		return next(main, SettingActivity.class);
	}

	static AlertDialog changePhone(SettingActivity s, String pwd, String phone, boolean send) throws Exception {
		click(s, R.id.setting_revise_phone_btn);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		type(d, R.id.stu_pas, pwd);
		type(d, R.id.stu_new_phone, phone);
		if (send) {
			click(d, R.id.Send_verification_code);
			assertTrue(until(() -> TestServer.code(phone) != null));
			// After a code is sent, the send button stays disabled.
			assertFalse(d.findViewById(R.id.Send_verification_code).isEnabled());
			// The code read back from the recorded SMS is the one typed in.
			type(d, R.id.stu_code, TestServer.code(phone));
		}
		click(d, R.id.ok);
		return d;
	}

	@Test
	public void changesPhoneWithCodeFromGateway() throws Exception {
		MainActivity main = meTab("1", "李明");
		SettingActivity s = settings(main);
		assertEquals(PHONE, text(s, R.id.textone));
		click(s, R.id.changepwd);
		// The password is changed first, and the phone change must then accept the new password.
		newPassword(next(s, Modify_logonpassword.class), "newpass2024");
		AlertDialog d = changePhone(s, "newpass2024", "13800138009", true);
		// The code field has been laid out wider than 100 px.
		assertTrue(d.findViewById(R.id.stu_code).getWidth() > 100);
		assertTrue(until(() -> "信息修改成功".equals(toast())));
		assertEquals("13800138009", text(s, R.id.textone));
		assertFalse(d.isShowing());
		// The server accepts the new phone with the new password, and a freshly opened settings
		// page shows the new phone too.
		assertEquals("1", flag("13800138009", "newpass2024"));
		assertEquals("13800138009", text(settings(main), R.id.textone));
	}

	@Test
	public void phoneCodeAndPasswordChecks() throws Exception {
		SettingActivity s = settings(meTab("1", "李明"));
		AlertDialog d = changePhone(s, "wrong123", "1380013", false);
		// A wrong password, a short phone and an empty code each show their own alert.
		for (int id : new int[] { R.id.stu_new_password_alert, R.id.stu_new_phone_alert, R.id.stu_sendcodeno }) {
			assertEquals(View.VISIBLE, d.findViewById(id).getVisibility());
		}
		click(d, R.id.Send_verification_code);
		// Sending to an invalid phone sends no SMS.
		assertNull(TestServer.sms("1380013"));
		changePhone(s, PASSWORD, "13800138001", true);
		// 13800138001 belongs to another teacher, so the change is refused and the phone stays
		// PHONE.
		assertTrue(until(() -> "该手机号已被使用".equals(toast())));
		assertEquals(PHONE, text(s, R.id.textone));

		click(s, R.id.changepwd);
		Modify_logonpassword m = next(s, Modify_logonpassword.class);
		click(m, R.id.me_ok);
		// Saving with nothing typed shows the plese string.
		assertEquals(m.getString(R.string.plese), toast());
		click(m, R.id.getcode);
		assertTrue(until(() -> TestServer.code(PHONE) != null));
		String code = TestServer.code(PHONE);
		// Each case is code, password and expected string name: an empty code, a wrong code, then
		// valid codes with an all-letter, a 7-character and a 17-character password.
		String[][] cases = { { "", "abcdefg1", "plese" }, { code + "0", "abcdefg1", "codeno" }, { code, "abcdefgh", "keynno" },
				{ code, "abc1234", "keynno" }, { code, "abcdefgh12345678x", "keynno" } };
		for (String[] c : cases) {
			type(m, R.id.code, c[0]);
			type(m, R.id.me_key, c[1]);
			click(m, R.id.me_ok);
			// The string name is the assertion message, so a failure names its case.
			assertEquals(c[2], m.getString(res(c[2], "string")), toast());
		}
		// None of the refused attempts changed the password.
		assertEquals("1", flag(PHONE, PASSWORD));
	}

	@Test
	public void newUserChangesPasswordFromThePrompt() throws Exception {
		MainActivity main = open("1", "0", 0);
		// firstLogin "0" makes the home screen show a prompt with a change-password button.
		assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_revise) != null));
		click(ShadowAlertDialog.getLatestAlertDialog(), R.id.button_revise);
		Modify_logonpassword m = next(main, Modify_logonpassword.class);
		assertEquals(PHONE, text(m, R.id.usephone));
		newPassword(m, "newpass2024");
		assertEquals(m.getString(R.string.changeyes), toast());
		// After the change the old password gives "3" and the new one "1".
		assertEquals("3", flag(PHONE, PASSWORD));
		assertEquals("1", flag(PHONE, "newpass2024"));
		// Clears the last dialog so the next check sees only dialogs shown after it.
		ShadowAlertDialog.reset();
		open("1", "0", 0);
		// Although open stores firstLogin "0" again, no prompt appears once the password has been
		// changed.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Gets a code on m, types it and the new password, and waits for the change to be saved. */
	static void newPassword(Modify_logonpassword m, String pwd) throws Exception {
		click(m, R.id.getcode);
		assertTrue(until(() -> TestServer.code(PHONE) != null));
		type(m, R.id.code, TestServer.code(PHONE));
		type(m, R.id.me_key, pwd);
		click(m, R.id.me_ok);
		// The screen finishes only once the change is accepted, so this waits for the server's
		// reply.
		assertTrue(until(m::isFinishing));
	}

	@Test
	public void aboutThenLogOutToHomeTab() throws Exception {
		MainActivity main = meTab("1", "李明");
		SettingActivity s = settings(main);
		click(s, R.id.see);
		assertEquals(s.getString(R.string.aboutour), text(ShadowAlertDialog.getLatestAlertDialog(), R.id.txt));
		click(s, R.id.setting_out_login_btn);
		assertTrue(s.isFinishing());
		main.getSupportFragmentManager().executePendingTransactions();
		// Logging out closes settings, shows the login prompt text on the home tab and clears the
		// stored userid.
		assertEquals("请登录", text(main, R.id.teacher_name_text));
		assertEquals("", SharedPreferencesUtil.getValue(main, "userid"));
		// A new password screen then has no phone to show.
		assertEquals("", text(Robolectric.buildActivity(Modify_logonpassword.class).setup().get(), R.id.usephone));
		click(main, R.id.home_bottom_me_btn);
		// With nobody logged in, the me tab starts Login.
		assertEquals(Login.class.getName(), started(main));
	}

	@Test
	public void inputDialogCallsBackOnTextOrCancel() {
		List<String> got = new ArrayList<>();
		DialogInput d = new DialogInput(Robolectric.buildActivity(Activity.class).setup().get(), (b, t) -> got.add(b + ":" + t));
		d.title = "备注";
		d.show();
		assertEquals("备注", text(d, R.id.textview_dialog_title));
		click(d, R.id.dialog_input_btn_ok);
		// Confirming with an empty text keeps the dialog open and calls back nothing.
		assertTrue(d.isShowing());
		type(d, R.id.editTextInput, "明天见");
		click(d, R.id.dialog_input_btn_ok);
		assertFalse(d.isShowing());
		d.show();
		click(d, R.id.dialog_input_btn_cancel);
		assertFalse(d.isShowing());
		// The callback gets the button's word and the text; cancel passes an empty text.
		assertEquals("[保存:明天见, 取消:]", got.toString());
	}

	@Test
	public void passwordKeepsItsSignsAndCodesAreFreeAndForOnePhone() throws Exception {
		SettingActivity s = settings(meTab("1", "李明"));
		click(s, R.id.changepwd);
		newPassword(next(s, Modify_logonpassword.class), "abc+1234&x");
		// The password was kept with its + and & signs, so logging in works once they are encoded
		// for the raw form body.
		assertEquals("1", flag(PHONE, Uri.encode("abc+1234&x")));
		click(s, R.id.changepwd);
		// Across ten codes for one phone, at least one is not in rising digit order.
		assertTrue(TestServer.someUnsorted(next(s, Modify_logonpassword.class).findViewById(R.id.getcode), PHONE));
		click(s, R.id.setting_revise_phone_btn);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		type(d, R.id.stu_new_phone, "13800138009");
		assertTrue(TestServer.someUnsorted(d.findViewById(R.id.Send_verification_code), "13800138009"));
		// the right code, for another phone
		type(d, R.id.stu_pas, "abc+1234&x");
		type(d, R.id.stu_code, TestServer.code("13800138009"));
		type(d, R.id.stu_new_phone, "13800138008");
		click(d, R.id.ok);
		// The code was sent to another phone, so it is rejected for this one and the code alert
		// shows.
		assertEquals(View.VISIBLE, d.findViewById(R.id.stu_sendcodeno).getVisibility());
	}

	/** Lets replies that came late reach the main looper. */
	static void settle() throws Exception {
		// Real time for background replies to be posted, then idle to deliver them.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void quickTabClicksShowTheLastTabOnly() throws Exception {
		MainActivity main = open("4", "1", R.id.home_bottom_msg_btn);
		ListView list = (ListView) main.findViewById(R.id.message_list);
		assertTrue(until(() -> rows(list) == 10));
		click(main, R.id.message_payment);
		// Lays the list out again between the two quick clicks.
		list.layout(0, 0, list.getWidth(), list.getHeight());
		click(main, R.id.message_order);
		assertTrue(until(() -> rows(list) >= 3));
		// After the order rows show, any late reply for the payment tab has time to arrive.
		settle();
		// Exactly the three order rows remain; no payment rows were added after them.
		assertEquals(3, rows(list));
		for (int r = 0; r < 3; r++) {
			assertEquals("订单", text(TestServer.row(list, r), R.id.message_list_title));
		}
	}

	static void leave(MainActivity main) {
		click(main, R.id.home_bottom_home_btn);
		// Commits the switch at once, so the left tab's fragment is gone before its replies
		// arrive.
		main.getSupportFragmentManager().executePendingTransactions();
	}

	/** Replies and a delayed load-more that come after their tab was left must not crash the app. */
	@Test
	public void leavingTabsBeforeTheirReplies() throws Exception {
		MainActivity none = open("3", "1", 0);
		click(none, R.id.home_bottom_student_btn);
		none.getSupportFragmentManager().executePendingTransactions();
		leave(none);
		MainActivity main = open("4", "1", R.id.home_bottom_msg_btn);
		ListView list = (ListView) main.findViewById(R.id.message_list);
		assertTrue(until(() -> rows(list) == 10));
		// The footer click starts a delayed load-more, and the tab is then switched and left
		// before it runs.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		click(main, R.id.message_system);
		leave(main);
		settle();
		// Moves the clock past the load-more's delay so it fires after the tab is gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		MainActivity me = meTab("2", "陈静");
		WeekMonthView w = (WeekMonthView) me.findViewById(R.id.week_month_view);
		click(me, R.id.nextweek_btn);
		click(me, R.id.nextweek_btn);
		tap(w, 6, 1);
		click(me, R.id.set_teach_date_btn);
		leave(me);
		// There are no assertions: the test passes if nothing thrown by a late reply reaches the
		// test.
		settle();
	}

	@Test
	public void profileWithMoreThanFifteenAlbumImages() throws Exception {
		String id = new JSONObject(HttpConnection.executeHttpPost("user/submitTeacherInfo",
				"username=13900000016&uname=Wang" + "&base64s=".repeat(16), null)).getString("userid");
		((Memory) RuntimeEnvironment.getApplication()).setteachersId(id);
		UserInfoPage page = Robolectric.buildActivity(UserInfoPage.class).setup().get();
		// The page has loaded once the registered name shows.
		assertTrue(until(() -> "Wang".equals(text(page, R.id.text_show_uname))));
	}
}

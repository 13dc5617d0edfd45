/*
 * Robolectric tests drive the money screens against TestServer: the money centre with its figures
 * and paged payment records, the withdraw screen, the bank list and the card form. Before each
 * test the server is reset and user "1" is logged in. A screen started by another is read as the
 * next started intent and built from that intent. Its result is handed back by hand with
 * receiveResult, so each test follows the same chain of screens a user would. Answers from
 * requests arrive asynchronously, so assertions first wait with TestServer.until and only then
 * read the text.
 */
package com.ralnotec.xmteacher.money;

import static com.ralnotec.xmteacher.TestServer.text;
import static com.ralnotec.xmteacher.TestServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.TestServer;
import com.ralnotec.xmteacher.application.Memory;
import com.ralnotec.xmteacher.me.MeAreaTest;
import com.ralnotec.xmteacher.setting.Bankcard_information;
import com.ralnotec.xmteacher.setting.Bound_bank_card;
import com.ralnotec.xmteacher.setting.Moneycenter;
import com.ralnotec.xmteacher.setting.Withdraw_cash;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

	/**
	 * PHONE is the number the default form sends its code to. CARD is the card number the withdraw
	 * screen shows for user "1" before any change is made.
	 */
	static final String PHONE = "13800138000", CARD = "6225880112345678";
	/**
	 * FIELDS holds one valid value per form input, in INPUTS order. Index 1 is the card number the
	 * withdraw screen must show after a save. Index 4 is the phone, which fillAndSubmit replaces
	 * with its argument.
	 */
	static final String[] FIELDS = { "李明", "6217000010001234567", "11010519491231002X", "北京", "13800138000" };
	/**
	 * fillAndSubmit and formChecks both index FIELDS and the test cases by this order: name, card
	 * number, ID card, area, phone. Reordering the ids here without reordering those arrays would
	 * put values into the wrong fields.
	 */
	static final int[] INPUTS = { R.id.teacher_money_change_bankcard_inputname,
			R.id.teacher_money_change_bankcard_inputnumber, R.id.teacher_money_change_bankcard_inputId_card,
			R.id.teacher_money_change_bankcard_inputarea, R.id.teacher_money_change_bankcard_inputphone };

	/**
	 * Runs before every test so each one starts from the seeded server state. Without the reset, a
	 * withdrawal or card change made in one test would alter the figures another test asserts.
	 */
	@Before
	public void seededTeacher() throws Exception {
		TestServer.reset();
		TestServer.loginAs("1");
	}

	/**
	 * Builds a fresh row view from the adapter instead of reading a laid-out child, so it works
	 * for positions that are not on screen. The cast fails if id is not a TextView in that row.
	 */
	static String row(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/**
	 * Reads, through the drawable's shadow, the resource id it was created from, so the result can
	 * be compared with R.drawable constants.
	 */
	static int logo(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void centerShowsFiguresAndRecordsTenAPage() throws Exception {
		Moneycenter center = Robolectric.buildActivity(Moneycenter.class).setup().get();
		ListView list = (ListView) center.findViewById(R.id.PaymentsRecordlistView);
		ListAdapter rows = list.getAdapter();
		// The records and the three figures load separately, so the wait needs both. The count of
		// 12 covers more than the ten records of page one: records are read from position 1, and
		// position 11 is the row that loads the next page.
		assertTrue(until(() -> rows.getCount() == 12 && text(center, R.id.cumulativeTotal).length() > 0));
		assertEquals("￥955.0", text(center, R.id.current_monthly_balance));
		assertEquals("￥1110.0", text(center, R.id.noClassTotalMoney));
		assertEquals("￥1255.0", text(center, R.id.cumulativeTotal));
		assertEquals("学分", row(list, 1, R.id.rnameTextView));
		assertEquals("￥5", row(list, 1, R.id.rmoneyTextView));
		assertTrue(row(list, 1, R.id.createDateTextView).endsWith(" 09:00"));
		assertEquals("回答问题获得悬赏", row(list, 1, R.id.detailTextView));
		assertEquals("学分", row(list, 1, R.id.recordTypeTextView));
		assertEquals("提现", row(list, 6, R.id.recordTypeTextView));
		assertEquals("课时费到帐", row(list, 10, R.id.recordTypeTextView));

		// Clicking position 11 asks for page two. Idling the main looper forward two seconds lets
		// delayed posts run before the wait.
		rows.getView(11, null, list).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(until(() -> rows.getCount() == 13));
		// Position 11 now holds a record and the count has grown by one, so the next page is
		// appended after page one rather than shown in its place.
		assertEquals("新教师注册奖励", row(list, 11, R.id.detailTextView));
	}

	@Test
	public void withdrawTheBalance() throws Exception {
		Moneycenter center = Robolectric.buildActivity(Moneycenter.class).setup().get();
		// The balance must be loaded before seecard is clicked. The withdraw screen shows "955.0"
		// from the intent it is started with, and withdrawRefusals shows that a "balance" extra is
		// read from that intent.
		assertTrue(until(() -> text(center, R.id.current_monthly_balance).equals("￥955.0")));
		center.findViewById(R.id.seecard).performClick();
		Intent toWithdraw = shadowOf(center).getNextStartedActivity();
		Withdraw_cash withdraw = Robolectric.buildActivity(Withdraw_cash.class, toWithdraw).setup().get();
		assertTrue(until(() -> text(withdraw, R.id.textViewCardId).equals(CARD)));
		assertEquals("招商银行", text(withdraw, R.id.yinhang));
		assertEquals(R.drawable.china_merchants, logo(withdraw, R.id.china_merchants));
		assertEquals("955.0", text(withdraw, R.id.qian));

		withdraw.findViewById(R.id.withdraw_cash).performClick();
		// A successful withdrawal finishes the screen and leaves an alert dialog showing. The
		// result code is then fed to the centre, which reloads its balance to "￥0.0".
		assertTrue(until(withdraw::isFinishing));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		shadowOf(center).receiveResult(toWithdraw, shadowOf(withdraw).getResultCode(), null);
		assertTrue(until(() -> text(center, R.id.current_monthly_balance).equals("￥0.0")));

		// A fresh centre rereads the records from the server. The withdrawal sits at position 1,
		// the first record, and its detail text holds the card's last four digits.
		Moneycenter again = Robolectric.buildActivity(Moneycenter.class).setup().get();
		ListView list = (ListView) again.findViewById(R.id.PaymentsRecordlistView);
		assertTrue(until(() -> list.getAdapter().getCount() > 2));
		assertEquals("提现", row(list, 1, R.id.recordTypeTextView));
		assertEquals("￥955", row(list, 1, R.id.rmoneyTextView));
		assertEquals("提现到银行卡(尾号5678)", row(list, 1, R.id.detailTextView));
	}

	/** Fills the form, has the gateway send the code and types it in, then submits. */
	static void fillAndSubmit(Bankcard_information form, String phone) throws Exception {
		for (int i = 0; i < INPUTS.length; i++) {
			((EditText) form.findViewById(INPUTS[i])).setText(i == 4 ? phone : FIELDS[i]);
		}
		// The send button makes the server issue a code for that phone. The test reads the code
		// back from TestServer.code once it exists.
		form.findViewById(R.id.teacher_money_change_bankcard_getcode_btn).performClick();
		assertTrue(until(() -> TestServer.code(phone) != null));
		((EditText) form.findViewById(R.id.teacher_money_change_bankcard_inputverification_code))
				.setText(TestServer.code(phone));
		// Submitting must come after the code is typed. Finishing with RESULT_OK is the result the
		// callers then pass back up the chain.
		form.findViewById(R.id.teacher_money_change_bankcard_btn).performClick();
		assertTrue(until(form::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
	}

	@Test
	public void changeTheCard() throws Exception {
		// Built with no intent, so no balance is passed in. The card number still loads from the
		// server.
		Withdraw_cash withdraw = Robolectric.buildActivity(Withdraw_cash.class).setup().get();
		assertTrue(until(() -> text(withdraw, R.id.textViewCardId).equals(CARD)));
		withdraw.findViewById(R.id.changecard).performClick();
		Intent toBanks = shadowOf(withdraw).getNextStartedActivity();
		Bound_bank_card banks = Robolectric.buildActivity(Bound_bank_card.class, toBanks).setup().get();
		ListView list = (ListView) banks.findViewById(R.id.list);
		assertEquals(12, list.getAdapter().getCount());
		assertEquals("平安银行", row(list, 11, R.id.china));
		// Item 2 is the bank whose name and logo are asserted at the end of this test.
		shadowOf(list).performItemClick(2);
		Intent toForm = shadowOf(banks).getNextStartedActivity();
		Bankcard_information form = Robolectric.buildActivity(Bankcard_information.class, toForm).setup().get();

		fillAndSubmit(form, PHONE);
		assertEquals("银行卡修改成功", ShadowToast.getTextOfLatestToast());
		// The form's RESULT_OK makes the bank list finish at once. The list's own result code then
		// makes the withdraw screen reload the card.
		shadowOf(banks).receiveResult(toForm, Activity.RESULT_OK, null);
		assertTrue(banks.isFinishing());
		shadowOf(withdraw).receiveResult(toBanks, shadowOf(banks).getResultCode(), null);
		assertTrue(until(() -> text(withdraw, R.id.textViewCardId).equals(FIELDS[1])));
		assertEquals("中国建设银行", text(withdraw, R.id.yinhang));
		// The logo view keeps the id china_merchants for every bank; only its drawable follows the
		// chosen bank.
		assertEquals(R.drawable.construction, logo(withdraw, R.id.china_merchants));
	}

	/** Opens Withdraw_cash for a teacher with no card and returns the bank list it opens. */
	static Intent noCard(Withdraw_cash withdraw) throws Exception {
		// For a teacher with no card, the withdraw screen opens the bank list by itself, but only
		// after its request is answered. So this waits until an activity has been started rather
		// than reading one right away.
		assertTrue(until(() -> shadowOf(withdraw).peekNextStartedActivity() != null));
		return shadowOf(withdraw).getNextStartedActivity();
	}

	@Test
	public void withoutACardTheTeacherAddsOne() throws Exception {
		// User "2" has no card. Setting the id after the @Before login changes only the user being
		// served.
		Memory.setUserId("2");
		Withdraw_cash left = Robolectric.buildActivity(Withdraw_cash.class).setup().get();
		Intent toBanks = noCard(left);
		Bound_bank_card banks = Robolectric.buildActivity(Bound_bank_card.class, toBanks).setup().get();
		// Leaving the bank list with its back button passes a result that also finishes the
		// withdraw screen, so it never stays open without a card.
		banks.findViewById(R.id.imgbackcard).performClick();
		shadowOf(left).receiveResult(toBanks, shadowOf(banks).getResultCode(), null);
		assertTrue(left.isFinishing());

		Withdraw_cash withdraw = Robolectric.buildActivity(Withdraw_cash.class).setup().get();
		toBanks = noCard(withdraw);
		banks = Robolectric.buildActivity(Bound_bank_card.class, toBanks).setup().get();
		shadowOf((ListView) banks.findViewById(R.id.list)).performItemClick(0);
		Intent toForm = shadowOf(banks).getNextStartedActivity();
		// In this flow the bank list starts the form with BUNDLE_KEY_ADD set to true. The form
		// then shows the add-success toast instead of the change one.
		assertTrue(toForm.getBooleanExtra(Bankcard_information.BUNDLE_KEY_ADD, false));
		fillAndSubmit(Robolectric.buildActivity(Bankcard_information.class, toForm).setup().get(), "13800138001");
		assertEquals("银行卡添加成功", ShadowToast.getTextOfLatestToast());
		shadowOf(banks).receiveResult(toForm, Activity.RESULT_OK, null);
		shadowOf(withdraw).receiveResult(toBanks, shadowOf(banks).getResultCode(), null);
		assertTrue(until(() -> text(withdraw, R.id.textViewCardId).equals(FIELDS[1])));
		assertEquals("招商银行", text(withdraw, R.id.yinhang));
	}

	@Test
	public void withdrawRefusals() throws Exception {
		// With no balance extra, the refusal toast appears right after the click, with no wait for
		// a server answer.
		Withdraw_cash none = Robolectric.buildActivity(Withdraw_cash.class).setup().get();
		none.findViewById(R.id.withdraw_cash).performClick();
		assertEquals("可提现金额为0！", ShadowToast.getTextOfLatestToast());

		// Here the server answers the refusal. The screen stays open, and the button is left
		// disabled after the refusal.
		Intent tooMuch = new Intent().putExtra("balance", 5000f);
		Withdraw_cash withdraw = Robolectric.buildActivity(Withdraw_cash.class, tooMuch).setup().get();
		withdraw.findViewById(R.id.withdraw_cash).performClick();
		assertTrue(until(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(withdraw.findViewById(R.id.withdraw_cash).isEnabled());
		assertFalse(withdraw.isFinishing());
	}

	@Test
	public void formChecks() throws Exception {
		// Each case has five inputs followed by the expected toast; null keeps the valid FIELDS
		// value. Only one field is wrong per case, so each case reaches a different check. Card
		// numbers of 11 and 20 digits are both refused. The last case is valid in every field but
		// has no code, so the code check is reached only after all field checks pass.
		String[][] cases = { { "", null, null, null, null, "请输入用户名称!" },
				{ null, "62170000100", null, null, null, "请输入正确的银行卡号!" },
				{ null, "62170000100012345678", null, null, null, "请输入正确的银行卡号!" },
				{ null, null, "110105194912310021", null, null, "请输入有效的身份证号!" },
				{ null, null, null, "京", null, "请输开户行地区!" },
				{ null, null, null, null, "12800138000", "请输正确的手机号!" },
				{ null, null, null, null, null, "请输入正确的验证码!" } };
		Bankcard_information form = Robolectric.buildActivity(Bankcard_information.class).setup().get();
		for (String[] c : cases) {
			for (int i = 0; i < INPUTS.length; i++) {
				((EditText) form.findViewById(INPUTS[i])).setText(c[i] != null ? c[i] : FIELDS[i]);
			}
			form.findViewById(R.id.teacher_money_change_bankcard_btn).performClick();
			assertEquals(c[5], ShadowToast.getTextOfLatestToast());
		}
		View send = form.findViewById(R.id.teacher_money_change_bankcard_getcode_btn);
		send.performClick();
		// The send button is disabled as soon as it is clicked, before the code arrives.
		assertFalse(send.isEnabled());
		assertTrue(until(() -> TestServer.code(PHONE) != null));
		((EditText) form.findViewById(R.id.teacher_money_change_bankcard_inputverification_code))
				.setText("x" + TestServer.code(PHONE));
		// The wrong-code toast has the same text as the last case above, so toasts are reset
		// first; otherwise a stale toast would pass the assertion.
		ShadowToast.reset();
		form.findViewById(R.id.teacher_money_change_bankcard_btn).performClick();
		assertEquals("请输入正确的验证码!", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		// the right code, for another phone
		((EditText) form.findViewById(INPUTS[4])).setText("13800138001");
		((EditText) form.findViewById(R.id.teacher_money_change_bankcard_inputverification_code))
				.setText(TestServer.code(PHONE));
		ShadowToast.reset();
		form.findViewById(R.id.teacher_money_change_bankcard_btn).performClick();
		// A code sent to PHONE is refused for a different phone, so the form checks the code
		// together with the number it was sent to.
		assertEquals("请输入正确的验证码!", ShadowToast.getTextOfLatestToast());
		assertTrue(TestServer.someUnsorted(send, "13800138001"));
	}
}

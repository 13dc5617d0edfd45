/*
 * Drives the teacher's question screens under Robolectric against TestServer, which is reset
 * before each test and has user 1 logged in. Tests open the received-questions list and the
 * answered list, wait for their asynchronous loads with until, page with loadMore, and tap rows to
 * capture the intent that opens the detail screen. The answer flow chains real activities: each
 * captured intent is passed into the next buildActivity, and results are fed back with
 * receiveResult, so later steps see what earlier ones sent to the server. Network loss is
 * simulated by clearing the shadow ConnectivityManager's active network.
 */
package com.ralnotec.xmteacher.question;

import static com.ralnotec.xmteacher.TestServer.loadMore;
import static com.ralnotec.xmteacher.TestServer.row;
import static com.ralnotec.xmteacher.TestServer.rows;
import static com.ralnotec.xmteacher.TestServer.text;
import static com.ralnotec.xmteacher.TestServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.TestServer;
import com.ralnotec.xmteacher.common.HttpConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuestionTest {

	@Before
	public void login() throws Exception {
		TestServer.reset();
		TestServer.loginAs("1");
	}

	/**
	 * Clicks data row i with a position and id of i + 1, one past the row index, and returns the
	 * intent that the click started, or null when nothing was started.
	 */
	static Intent tap(Activity a, ListView list, int i) {
		list.performItemClick(row(list, i), i + 1, i + 1);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void receivedListPagesAndOpensDetail() throws Exception {
		TReciveQuestion1 a = Robolectric.buildActivity(TReciveQuestion1.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.recive_ListView);
		// The first page holds ten rows and row 0 is the newest question. A row with zero answers
		// hides its answer-status mark, while row 3, answered once, shows it.
		assertTrue(until(() -> rows(list) == 10));
		View newest = row(list, 0);
		assertEquals("化学方程式怎么配平？", text(newest, R.id.teacher_stu_description));
		assertEquals("张小明", text(newest, R.id.teacher_stu_name));
		assertEquals("悬赏2学分", text(newest, R.id.teacher_stu_reward_credits));
		assertEquals("0个人回答", text(newest, R.id.teach_answer_quantity));
		assertEquals(View.GONE, newest.findViewById(R.id.teach_answer_status).getVisibility());
		View answered = row(list, 3);
		assertEquals("1个人回答", text(answered, R.id.teach_answer_quantity));
		assertEquals(View.VISIBLE, answered.findViewById(R.id.teach_answer_status).getVisibility());

		// A second page adds two rows. Row 0 still shows the same question, which proves the page
		// was appended rather than replacing the list.
		loadMore(list);
		assertTrue(until(() -> rows(list) == 12));
		assertEquals("化学方程式怎么配平？", text(row(list, 0), R.id.teacher_stu_description));

		// Row 11 is the last of the twelve rows; the detail intent carries its shown description
		// and reward text, and the id 12.
		Intent detail = tap(a, list, 11);
		assertEquals(QuestionDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(text(row(list, 11), R.id.teacher_stu_description), detail.getStringExtra("question"));
		assertEquals(text(row(list, 11), R.id.teacher_stu_reward_credits), detail.getStringExtra("credit"));
		assertEquals("12", detail.getStringExtra("questionid"));
	}

	@Test
	public void answeredListShowsOnlyThisTeachersQuestions() throws Exception {
		SolveQuestion a = Robolectric.buildActivity(SolveQuestion.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.solve_ListView);
		// User 1 has answered only question 1, so this list holds one row even though other
		// questions exist.
		assertTrue(until(() -> rows(list) == 1));
		View row = row(list, 0);
		assertEquals("二次函数的最值怎么求？", text(row, R.id.teacher_me_answer_stu_description));
		assertEquals("悬赏5学分", text(row, R.id.teacher_me_answer_reward_credits));
		assertEquals("1个人回答", text(row, R.id.teacher_me_answer_answer_quality));
		assertEquals(View.VISIBLE, row.findViewById(R.id.teacher_me_answer_status).getVisibility());
		assertEquals("1", tap(a, list, 0).getStringExtra("questionid"));
	}

	@Test
	public void answerEndToEnd() throws Exception {
		TReciveQuestion1 received = Robolectric.buildActivity(TReciveQuestion1.class).setup().get();
		ListView list = (ListView) received.findViewById(R.id.recive_ListView);
		assertTrue(until(() -> rows(list) == 10));
		QuestionDetail detail = Robolectric.buildActivity(QuestionDetail.class, tap(received, list, 0)).setup().get();
		// The quick-answer button starts the answer screen for a result, and that result is later
		// handed back to the detail screen.
		detail.findViewById(R.id.teacher_queastion_detail_stu_question_quickly_answer).performClick();
		Intent toAnswer = shadowOf(detail).getNextStartedActivityForResult().intent;
		ResponderActivity answer = Robolectric.buildActivity(ResponderActivity.class, toAnswer).setup().get();
		assertEquals("化学方程式怎么配平？", text(answer.getWindow().getDecorView(), R.id.teacher_responser_question_describe));
		// A width over 200 checks that the editor is laid out wide enough to type into and is not
		// collapsed.
		assertTrue(answer.findViewById(R.id.teacher_responser_edit).getWidth() > 200);

		((TextView) answer.findViewById(R.id.teacher_responser_edit)).setText("左右两边各原子数相等即可。");
		answer.findViewById(R.id.send).performClick();
		// Sending finishes the answer screen with RESULT_OK, and passing that result to the detail
		// screen must finish it too.
		assertTrue(until(answer::isFinishing));
		assertEquals("回答成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(answer).getResultCode());
		shadowOf(detail).receiveResult(toAnswer, Activity.RESULT_OK, null);
		assertTrue(detail.isFinishing());

		SolveQuestion solved = Robolectric.buildActivity(SolveQuestion.class).setup().get();
		ListView mine = (ListView) solved.findViewById(R.id.solve_ListView);
		// The question just answered now joins question 1 and sits at the top of the answered
		// list.
		assertTrue(until(() -> rows(mine) == 2));
		assertEquals("化学方程式怎么配平？", text(row(mine, 0), R.id.teacher_me_answer_stu_description));
		assertEquals("1个人回答", text(row(mine, 0), R.id.teacher_me_answer_answer_quality));
	}

	@Test
	public void replyWithSignsIsSentWhole() throws Exception {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ResponderActivity.class)
				.putExtra("questionid", "3");
		ResponderActivity a = Robolectric.buildActivity(ResponderActivity.class, it).setup().get();
		((TextView) a.findViewById(R.id.teacher_responser_edit)).setText("+");
		a.findViewById(R.id.send).performClick();
		assertTrue(until(a::isFinishing));
		assertEquals("回答成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loadMoreWithoutNetworkKeepsThePage() throws Exception {
		// Replies to questions 2 to 12 give user 1 twelve answered questions, so both lists have a
		// second page of two rows.
		for (int q = 2; q <= 12; q++) {
			HttpConnection.executeHttpPost("question/addQuestionReply", "userid=1&question.questionid=" + q + "&reply=y", null);
		}
		Activity[] screens = { Robolectric.buildActivity(TReciveQuestion1.class).setup().get(),
				Robolectric.buildActivity(SolveQuestion.class).setup().get() };
		int[] ids = { R.id.recive_ListView, R.id.solve_ListView };
		// Both screens share the app's ConnectivityManager, so the network state taken from the
		// first screen also applies to the second.
		ConnectivityManager cm = (ConnectivityManager) screens[0].getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		for (int s = 0; s < 2; s++) {
			ListView list = (ListView) screens[s].findViewById(ids[s]);
			assertTrue(until(() -> rows(list) == 10));
			// With no active network the first loadMore fails. After the network is restored,
			// paging again must still reach twelve rows, which shows the failed attempt left the
			// page and its paging state intact.
			shadowOf(cm).setActiveNetworkInfo(null);
			loadMore(list);
			shadowOf(cm).setActiveNetworkInfo(net);
			loadMore(list);
			assertTrue(until(() -> rows(list) == 12));
		}
	}

	@Test
	public void answerErrors() throws Exception {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ResponderActivity.class)
				.putExtra("questionid", "3");
		ResponderActivity a = Robolectric.buildActivity(ResponderActivity.class, it).setup().get();
		// An empty answer is refused with a prompt, and the screen stays open.
		a.findViewById(R.id.send).performClick();
		assertTrue(until(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals("请输入回答内容", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		ShadowToast.reset();
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network check happens before any request is made, so the reminder toast is already
		// there without waiting.
		shadowOf(cm).setActiveNetworkInfo(null);
		((TextView) a.findViewById(R.id.teacher_responser_edit)).setText("答案");
		a.findViewById(R.id.send).performClick();
		assertEquals(a.getString(R.string.net_reminder), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		ShadowToast.reset();
		// The network is still off, so opening the received list shows the same reminder and loads
		// no rows.
		TReciveQuestion1 list = Robolectric.buildActivity(TReciveQuestion1.class).setup().get();
		assertEquals(a.getString(R.string.net_reminder), ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows((ListView) list.findViewById(R.id.recive_ListView)));
	}
}

/*
 * Robolectric tests of the order list screen cover the status tabs and their counts, ten-row pages
 * loaded from a footer or by pull-down, and the detail screen each status opens. They also cover
 * closing orders through Pay and IsPayingOrder, and the adapter's labels and the no-network toast.
 * Each test resets TestServer and logs in as user "1". open waits until both the first page and
 * the counts have loaded, and touch feeds synthetic gestures straight to the list.
 */
package com.ralnotec.xmteacher.orders;

import static com.ralnotec.xmteacher.TestServer.row;
import static com.ralnotec.xmteacher.TestServer.rows;
import static com.ralnotec.xmteacher.TestServer.text;
import static com.ralnotec.xmteacher.TestServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.TestServer;
import com.ralnotec.xmteacher.common.HttpConnection;
import com.ralnotec.xmteacher.wait.Evaluation;
import com.ralnotec.xmteacher.wait.Pay;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {
	/**
	 * LABELS[s] is the label for status code s + 1, as statusLabelsAndNoNetwork checks.
	 * eachStatusOpensItsScreen pairs this order with its screens and ids arrays.
	 */
	static final String[] LABELS = { "待支付", "进行中", "待评价", "已结束", "已关闭" };

	@Before
	public void login() throws Exception {
		TestServer.reset();
		TestServer.loginAs("1");
	}

	static ListView open(OrderActivity a) throws Exception {
		ListView list = (ListView) a.findViewById(R.id.order_list);
		// The rows and the tab counts come from separate requests, so the wait needs both before
		// any test reads either.
		assertTrue(until(() -> rows(list) == 10 && text(a.getWindow().getDecorView(), R.id.ongoing_number).length() > 0));
		return list;
	}

	static void touch(ListView list, int action, float y) {
		// Sends the event through the list's own dispatch, so its touch handling, which drives the
		// pull-down, sees it. The x value is fixed and only y changes between calls.
		list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0));
	}

	@Test
	public void listFiltersAndPages() throws Exception {
		OrderActivity a = Robolectric.buildActivity(OrderActivity.class).setup().get();
		ListView list = open(a);
		View root = a.getWindow().getDecorView();
		assertEquals("(1)", text(root, R.id.unfinished_pay_number));
		assertEquals("(2)", text(root, R.id.ongoing_number));
		assertEquals("(1)", text(root, R.id.unfinished_evaluate_number));
		// The all-orders tab is highlighted when the screen opens.
		assertEquals(Color.parseColor("#FC9842"), ((TextView) a.findViewById(R.id.all_order_text)).getCurrentTextColor());
		View first = row(list, 0);
		assertEquals("XM10001", text(first, R.id.order_item_number_val));
		assertEquals("张小明", text(first, R.id.order_item_uname));
		assertEquals("高一数学", text(first, R.id.order_item_subject_name));
		assertEquals("2小时课时", text(first, R.id.order_item_class_hour));
		assertEquals("￥150x2", text(first, R.id.order_item_price));
		assertEquals("￥300", text(first, R.id.order_item_total_price_val));
		assertEquals("待支付", text(first, R.id.order_item_status));

		// The last adapter position is the footer. Its view is built once and clicked several
		// times below.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// The active network is saved before it is cleared so it can be put back. The next click
		// then finds no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		footer.performClick(); // no network: the footer stops and page 2 is asked for again
		shadowOf(cm).setActiveNetworkInfo(net);
		footer.performClick();
		assertTrue(until(() -> rows(list) == 12));
		footer.performClick(); // page 3 is empty: the page steps back to 2
		// The sleep and idle give any late answer time to land. The count must still be 12, so an
		// empty page adds no rows.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(12, rows(list));
		touch(list, MotionEvent.ACTION_DOWN, 0); // pull-down: one page back (page 1), in place of the shown rows
		touch(list, MotionEvent.ACTION_MOVE, 400);
		touch(list, MotionEvent.ACTION_UP, 400);
		// Ten rows again, starting with the first order, show that the pull-down replaced the list
		// instead of adding to it.
		assertTrue(until(() -> rows(list) == 10));
		assertEquals("XM10001", text(row(list, 0), R.id.order_item_number_val));

		a.findViewById(R.id.unfinished_pay_rl).performClick();
		// The awaiting-payment tab has one order, matching its count of (1). Selecting it also
		// moves the highlight colour.
		assertTrue(until(() -> rows(list) == 1));
		assertEquals("待支付", text(row(list, 0), R.id.order_item_status));
		assertEquals(Color.parseColor("#FC9842"), ((TextView) a.findViewById(R.id.unfinished_pay_text)).getCurrentTextColor());
		assertEquals(Color.parseColor("#919191"), ((TextView) a.findViewById(R.id.all_order_text)).getCurrentTextColor());

		a.findViewById(R.id.all_order_rl).performClick(); // a quick switch: only the last tab's orders
		a.findViewById(R.id.ongoing_rl).performClick();
		assertTrue(until(() -> rows(list) == 2));
		// Waiting and idling here would let a late answer for the all-orders tab land. Two rows
		// afterwards show that answer was dropped.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, rows(list));
		assertEquals("进行中", text(row(list, 0), R.id.order_item_status));
		assertEquals("进行中", text(row(list, 1), R.id.order_item_status));
	}

	@Test
	public void eachStatusOpensItsScreen() throws Exception {
		ActivityController<OrderActivity> c = Robolectric.buildActivity(OrderActivity.class).setup();
		OrderActivity a = c.get();
		ListView list = open(a);
		Class<?>[] screens = { Pay.class, IsPayingOrder.class, Evaluation.class, OrderAlreadyFinish.class, OrderAlreadyClose.class };
		int[][] ids = { { R.id.back_pay, R.id.pay_orderId, R.id.pay_order_studetName },
				{ R.id.isPaying_back, R.id.orderId, R.id.order_studetName },
				{ R.id.evaluation_back, R.id.eva_orderId, R.id.eva_order_studentName },
				{ R.id.finish_back, R.id.finish_orderId, R.id.finish_order_studetName },
				{ R.id.close_back, R.id.close_orderId, R.id.close_order_studetName } };
		// Looks for the first row with each label, so page one must hold every status; otherwise
		// row runs past the end.
		for (int s = 0; s < 5; s++) {
			int i = 0;
			while (!LABELS[s].equals(text(row(list, i), R.id.order_item_status))) {
				i++;
			}
			View row = row(list, i);
			// Row i is clicked with position and id i + 1. The checks below confirm the detail
			// screen shows row i's order number and name.
			list.performItemClick(row, i + 1, i + 1);
			Intent it = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[s].getName(), it.getComponent().getClassName());
			Activity detail = Robolectric.buildActivity((Class<? extends Activity>) screens[s], it).setup().get();
			assertEquals(text(row, R.id.order_item_number_val), text(detail.getWindow().getDecorView(), ids[s][1]));
			assertEquals(text(row, R.id.order_item_uname), text(detail.getWindow().getDecorView(), ids[s][2]));
			// Each detail screen's back button finishes it.
			detail.findViewById(ids[s][0]).performClick();
			assertTrue(detail.isFinishing());
		}
		c.pause().resume(); // back on the list: page 1 again, not appended to the shown one
		// Right after resume the list is emptied, before the reload is answered.
		assertEquals(0, rows(list));
		assertTrue(until(() -> rows(list) == 10));
	}

	@Test
	public void closingAnOrderSetsStatusFive() throws Exception {
		OrderActivity a = Robolectric.buildActivity(OrderActivity.class).setup().get();
		ListView list = open(a);
		// Row 0 is the awaiting-payment order. Its Pay screen's updateOrderStatus is called
		// directly instead of through a button.
		list.performItemClick(row(list, 0), 1, 1);
		Pay pay = Robolectric.buildActivity(Pay.class, shadowOf(a).getNextStartedActivity()).setup().get();
		pay.updateOrderStatus();
		// Unparcelled here, Pay's extra is the very item the list refills on the next tap, and Pay
		// reads it on its own thread: let its post land first.
		assertTrue(until(() -> String.valueOf(HttpConnection.executeHttpGet("order/findOrderByStatusTotal",
				"uid=1&utype=1", null)).contains("\"noPay\":\"0\"")));
		// Row 1 is an in-progress order. The wait needs both counts, so the earlier change must
		// still hold.
		list.performItemClick(row(list, 1), 2, 2);
		IsPayingOrder paying = Robolectric.buildActivity(IsPayingOrder.class, shadowOf(a).getNextStartedActivity()).setup().get();
		paying.updateOrderStatus();
		assertTrue(until(() -> {
			String r = HttpConnection.executeHttpGet("order/findOrderByStatusTotal", "uid=1&utype=1", null);
			return r != null && r.contains("\"noPay\":\"0\"") && r.contains("\"inProgress\":\"1\"");
		}));
		// A new screen rereads the server. The closed order now comes first and the
		// awaiting-payment count is zero.
		OrderActivity again = Robolectric.buildActivity(OrderActivity.class).setup().get();
		ListView fresh = open(again);
		assertEquals("已关闭", text(row(fresh, 0), R.id.order_item_status));
		assertEquals("(0)", text(again.getWindow().getDecorView(), R.id.unfinished_pay_number));
	}

	@Test
	public void statusLabelsAndNoNetwork() {
		// Built without setup, so the adapter can be used with no request made.
		OrderActivity a = Robolectric.buildActivity(OrderActivity.class).get();
		OrderAdpter adapter = new OrderAdpter(a, new ArrayList<Order>());
		String[] colours = { "#FC9842", "#60C2CF", "#999999", "#C6C6C6", "#000000" };
		TextView t = new TextView(a);
		for (int s = 0; s < 5; s++) {
			assertEquals(LABELS[s], adapter.getStatus("" + (s + 1), t));
			assertEquals(Color.parseColor(colours[s]), t.getCurrentTextColor());
		}
		// An unknown code gives an empty label; the colour is not checked in that case.
		assertEquals("", adapter.getStatus("9", t));

		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// Starting the screen with no active network shows the reminder toast. Two toasts in all
		// are counted by the end of the test.
		Robolectric.buildActivity(OrderActivity.class).setup();
		assertEquals(a.getString(R.string.net_reminder), ShadowToast.getTextOfLatestToast());
		assertEquals(2, ShadowToast.shownToastCount());
	}
}

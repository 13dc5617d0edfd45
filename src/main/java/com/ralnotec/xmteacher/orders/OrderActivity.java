/*
 * Lists the teacher's orders page by page in an XListView, filtered by a status tab, and opens a
 * detail screen chosen by status when a row is tapped. findOrder and findOrderByStatusTotal fetch
 * on background threads and post the reply to orderHandler, which parses it on the UI thread: what
 * 1 appends Order objects to orderLists, the list OrderAdpter reads, and what 2 fills the tab
 * counters. Tab changes, onResume and onRefresh bump listVersion so replies tagged with an older
 * version are dropped, and onLoadMore advances page so each reply adds to the list.
 */
package com.ralnotec.xmteacher.orders;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.XListView.XListView;
import com.ralnotec.xmteacher.application.Memory;
import com.ralnotec.xmteacher.base.BaseActivity;
import com.ralnotec.xmteacher.common.HttpConnection;
import com.ralnotec.xmteacher.utils.Utils;
import com.ralnotec.xmteacher.wait.Evaluation;
import com.ralnotec.xmteacher.wait.Pay;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends BaseActivity implements XListView.IXListViewListener {
	/**
	 * Status sent as the filter; "0" selects the all-orders tab, and "1" to "3" select the other
	 * tabs.
	 */
	private String status = "0";
	/**
	 * Page number starting at 1, sent with each request; howPage keeps it from dropping below 1.
	 */
	private int page = 1;
	@ViewInject(R.id.order_list)
	private XListView orderList;
	@ViewInject(R.id.all_order_text)
	private TextView all_order_text;
	@ViewInject(R.id.unfinished_pay_text)
	private TextView unfinished_pay_text;
	@ViewInject(R.id.unfinished_pay_number)
	private TextView unfinished_pay_number;
	@ViewInject(R.id.ongoing_text)
	private TextView ongoing_text;
	@ViewInject(R.id.ongoing_number)
	private TextView ongoing_number;
	@ViewInject(R.id.unfinished_evaluate_text)
	private TextView unfinished_evaluate_text;
	@ViewInject(R.id.unfinished_evaluate_number)
	private TextView unfinished_evaluate_number;
	private Memory cuncu;
	private String userid;
	/**
	 * After a click this holds only the tapped order, and it is what the detail screens receive.
	 */
	List<ChoosingItem> mList = new ArrayList<ChoosingItem>();// 订单列表
	/**
	 * One instance is reused for every click, so each tap overwrites the fields set by the
	 * previous one.
	 */
	ChoosingItem mChoosingItem = new ChoosingItem();// 封装订单
	private String result;
	private int listVersion = 0;// 列表每次清空加一，清空前发出的请求结果不再加入
	private OrderAdpter orderAdpter;
	private List<Order> orderLists = new ArrayList<Order>();
	/**
	 * Created on the thread that builds the activity, so handleMessage runs on the UI thread and
	 * may touch views and orderLists.
	 */
	private Handler orderHandler = new Handler() {
		// Both cases take the reply from msg.obj. Case 1 keeps it in the result field; case 2's own
		// local result shadows that field.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case 1:
					// A reply whose arg1 differs from listVersion belongs to a list cleared since,
					// so it is ignored without touching page or the loading indicators.
					if (msg.arg1 != listVersion) {
						break;
					}
					result = (String) msg.obj;
					if (result != null) {
						JSONArray orders = new JSONArray(result);
						// An empty page steps page back: a page-2 request that returns [] leaves
						// page at 1, and the next load-more asks for page 2 again.
						if (orders.length() == 0) {
							howPage();
						} else {
							for (int i = 0; i < orders.length(); i++) {
								JSONObject orderJson = orders.getJSONObject(i);
								// addOrders drops any order with a missing field, so fewer rows
								// may be added than the array holds.
								if (orderJson != null) {
									Order order = new Order();
									addOrders(order, orderJson);
								}
							}
							if (orderAdpter != null)
								orderAdpter.notifyDataSetChanged();
						}
						onLoad();
					} else {
						// 请求失败：退回页码并停止加载
						howPage();
						onLoad();
					}
					break;
				case 2:
					String result = (String) msg.obj;
					if (result != null) {
						// If any of the three keys is missing, a JSONException is raised, and for
						// what 2 the counters keep their previous values.
						JSONObject statusNumber = new JSONObject(result);
						String noEvaluate = statusNumber
								.getString("noEvaluate");
						String inProgress = statusNumber
								.getString("inProgress");
						String noPay = statusNumber.getString("noPay");
						unfinished_pay_number.setText("(" + noPay + ")");
						ongoing_number.setText("(" + inProgress + ")");
						unfinished_evaluate_number.setText("(" + noEvaluate
								+ ")");
					}
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A malformed page is treated like an empty page: page steps back by one.
				if (msg.what == 1) {
					howPage();
					onLoad();
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseTitle("订单");
		addContentView(R.layout.order_layout);
		cuncu = (Memory) getApplicationContext();
		userid = cuncu.getteachersId();
		// Load-more is enabled and this activity is the listener, so pull gestures reach onRefresh
		// and onLoadMore.
		orderList.setPullLoadEnable(true);
		// 为listview设置一个监听
		orderList.setXListViewListener(this);
		Bundle data = getIntent().getExtras();
		if (data != null) {
			// If the extras carry no status key, status becomes an empty string; setSelectStatus
			// then keeps it, so the request is sent with an empty status.
			status = data.getString("status", "");
		}
		orderAdpter = new OrderAdpter(this, orderLists);
		orderList.setAdapter(orderAdpter);
		// A row is looked up at orderLists index position - 1, and the chosen Order is copied
		// field by field into mChoosingItem before a screen is picked by its status.
		orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 封装订单
				Order order = orderLists.get(position - 1);
				mChoosingItem.orderNum = order.orderNo;
				mChoosingItem.orderTime = order.orderDate;
				mChoosingItem.classPrice = order.totalPrice;
				mChoosingItem.learnAddress = order.schoolAddress;
				mChoosingItem.teacherName = order.tuname;
				mChoosingItem.name = order.suname;
				mChoosingItem.phoneNumber = order.suphone;
				mChoosingItem.teachStyle = order.classType;
				mChoosingItem.unitPrice = order.unitPrice;
				mChoosingItem.totalTime = order.total;
				mChoosingItem.className = order.courseName;
				mChoosingItem.orderId = order.orderid;
				mChoosingItem.tuid = order.tuid;
				mChoosingItem.suid = order.suid;
				mChoosingItem.teachTime = order.teachDate;
				// Clearing first keeps the list at one item, so the detail screen's index 0 is
				// this order.
				mList.clear();
				mList.add(mChoosingItem);
				// A status outside 1 to 5 matches no case, and the tap opens nothing.
				switch (order.status) {
				case 1:// 待支付
					startPay();
					break;
				case 2:// 进行中
					startIsPaying();
					break;
				case 3:// 待评价
					startEvaluation();
					break;
				case 4:// 已结束
					startFinishOrder();
					break;
				case 5:// 已关闭
					startCloseOrder();
					break;
				}
			}
		});
		// 获取各状态订单数量
		findOrderByStatusTotal();
	}

	// 待支付
	private void startPay() {
		System.out.println("-----------------------------------开始待支付--");
		Intent mIntent = new Intent(OrderActivity.this, Pay.class);
		Bundle mBundle = new Bundle();
		// mList is an ArrayList, which is Serializable; each screen gets it under its own key.
		mBundle.putSerializable("pay", (Serializable) mList);
		mIntent.putExtras(mBundle);
		startActivity(mIntent);

	}

	// 进行中
	private void startIsPaying() {
		System.out.println("-----------------------------------开始进行中--");
		Intent mIntent = new Intent(OrderActivity.this, IsPayingOrder.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("isPaying", (Serializable) mList);
		mIntent.putExtras(mBundle);
		startActivity(mIntent);
	}

	// 待评价
	private void startEvaluation() {
		Intent mIntent = new Intent(OrderActivity.this, Evaluation.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("evaluation", (Serializable) mList);
		mIntent.putExtras(mBundle);
		startActivity(mIntent);
	}

	// 订单已完成
	private void startFinishOrder() {
		Intent mIntent = new Intent(OrderActivity.this,
				OrderAlreadyFinish.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("finish", (Serializable) mList);
		mIntent.putExtras(mBundle);
		startActivity(mIntent);
	}

	// 已关闭
	private void startCloseOrder() {
		Intent mIntent = new Intent(OrderActivity.this, OrderAlreadyClose.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("close", (Serializable) mList);
		mIntent.putExtras(mBundle);
		startActivity(mIntent);
	}

	protected void onResume() {
		super.onResume();
		// Runs on first show and on every return, so the list is rebuilt from page 1 of the
		// current tab; setSelectStatus bumps listVersion before the clear.
		setSelectStatus(status);
		orderLists.clear();
		orderAdpter.notifyDataSetChanged();
		findOrder();
	};

	public void findOrder() {
		if (Utils.isNetworkAvailable(getActivity())) {
			// The version is read on the UI thread before the request starts, so the reply can be
			// checked against listVersion after a tab change.
			final int version = listVersion;
			new Thread() {
				public void run() {
					StringBuilder sBuilder = new StringBuilder();
					sBuilder.append("uid=" + userid);
					sBuilder.append("&utype=1");
					sBuilder.append("&status=" + status);
					sBuilder.append("&page=" + page);
					sBuilder.append("&pageSize=10");
					String result = HttpConnection.executeHttpGet(
							"order/findOrderByPage", sBuilder.toString(), null);
					// Sent even when result is null; the handler then steps page back and stops
					// the loading indicators.
					Message msg = Message.obtain();
					msg.obj = result;
					msg.arg1 = version;
					msg.what = 1;
					orderHandler.sendMessage(msg);
				};
			}.start();
		} else {
			Toast.makeText(getActivity(), getString(R.string.net_reminder),
					Toast.LENGTH_SHORT).show();
			// When offline, the page advance made by onLoadMore is undone and the loading
			// indicators stop at once.
			howPage();
			onLoad();
		}
	}

	public void findOrderByStatusTotal() {
		// onCreate calls this once; the counts come back as what 2 with no version tag, so they
		// are never dropped as stale.
		if (Utils.isNetworkAvailable(getActivity())) {
			new Thread() {
				public void run() {
					StringBuilder sBuilder = new StringBuilder();
					sBuilder.append("uid=" + userid);
					sBuilder.append("&utype=1");
					String result = HttpConnection.executeHttpGet(
							"order/findOrderByStatusTotal", sBuilder.toString(),
							null);
					Message msg = Message.obtain();
					msg.obj = result;
					msg.what = 2;
					orderHandler.sendMessage(msg);
				};
			}.start();
		} else {
			Toast.makeText(getActivity(), getString(R.string.net_reminder),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fills order and appends it to orderLists only as the last step, so a JSONException from a
	 * missing key or a wrong type leaves the list unchanged and drops that order.
	 */
	public void addOrders(Order order, JSONObject orderJson) {
		try {
			order.orderid = orderJson.getString("orderid");
			order.orderNo = orderJson.getString("orderNo");
			order.orderDate = orderJson.getString("orderDate");
			order.totalPrice = orderJson.getString("totalPrice");
			order.schoolAddress = orderJson.getString("schoolAddress");
			// 老师信息
			order.tuid = orderJson.getString("tuid");
			order.tuname = orderJson.getString("tuname");
			order.tuphone = orderJson.getString("tuphone");
			order.tuavatar = orderJson.getString("tuavatar");
			// 学生信息
			order.suid = orderJson.getString("suid");
			order.suname = orderJson.getString("suname");
			order.suphone = orderJson.getString("suphone");
			order.suavatar = orderJson.getString("suavatar");

			order.classType = orderJson.getString("classType");
			order.unitPrice = orderJson.getString("unitPrice");
			order.courseName = orderJson.getString("courseName");
			order.total = orderJson.getString("total");
			order.status = orderJson.getInt("status");
			JSONArray orderTeachDates = orderJson.getJSONArray("orderTeachDates");
			// 只取第一个上课时间
			if (orderTeachDates.length() > 0) {
				JSONObject orderTeachDate = orderTeachDates.getJSONObject(0);
				order.teachDate = orderTeachDate.getString("teachDate");
			}
			orderLists.add(order);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	@OnClick({ R.id.all_order_rl, R.id.unfinished_pay_rl, R.id.ongoing_rl,
			R.id.unfinished_evaluate_rl })
	public void widgetClick(View v) {
		// The back button finishes the activity; each of the four tab ids selects a status, clears
		// the rows and fetches page 1.
		switch (v.getId()) {
		case R.id.base_activity_btnLeft:
			finish();
			break;
		case R.id.all_order_rl:
			setSelectStatus("0");
			if (orderLists != null) {
				orderLists.clear();
			}
			findOrder();
			break;
		case R.id.unfinished_pay_rl:
			setSelectStatus("1");
			if (orderLists != null) {
				orderLists.clear();
			}
			findOrder();
			break;
		case R.id.ongoing_rl:
			setSelectStatus("2");
			if (orderLists != null) {
				orderLists.clear();
			}
			findOrder();
			break;
		case R.id.unfinished_evaluate_rl:
			setSelectStatus("3");
			if (orderLists != null) {
				orderLists.clear();
			}
			findOrder();
			break;
		}
	}

	/**
	 * Resets page to 1 and drops the replies still on their way, for any input. Values other than
	 * "0" to "3" leave this.status and the colours unchanged.
	 */
	public void setSelectStatus(String status) {
		// page goes back to 1 because the list is about to be rebuilt from the start.
		page = 1;
		// Bumping the version makes replies still in flight for the previous list fail the arg1
		// check in orderHandler.
		listVersion++;
		if ("0".equals(status)) {
			this.status = "0";
			// setTextColor resets every tab before the chosen tab is highlighted, so only one tab
			// is coloured at a time.
			setTextColor();
			all_order_text.setTextColor(Color.parseColor("#FC9842"));
		} else if ("1".equals(status)) {
			this.status = "1";
			setTextColor();
			unfinished_pay_text.setTextColor(Color.parseColor("#FC9842"));
			unfinished_pay_number.setTextColor(Color.parseColor("#FC9842"));
		} else if ("2".equals(status)) {
			this.status = "2";
			setTextColor();
			ongoing_text.setTextColor(Color.parseColor("#FC9842"));
			ongoing_number.setTextColor(Color.parseColor("#FC9842"));
		} else if ("3".equals(status)) {
			this.status = "3";
			setTextColor();
			unfinished_evaluate_text.setTextColor(Color.parseColor("#FC9842"));
			unfinished_evaluate_number.setTextColor(Color.parseColor("#FC9842"));
		}
	}

	public void setTextColor() {
		all_order_text.setTextColor(Color.parseColor("#919191"));
		unfinished_pay_text.setTextColor(Color.parseColor("#919191"));
		unfinished_pay_number.setTextColor(Color.parseColor("#94dbde"));
		ongoing_text.setTextColor(Color.parseColor("#919191"));
		ongoing_number.setTextColor(Color.parseColor("#94dbde"));
		unfinished_evaluate_text.setTextColor(Color.parseColor("#919191"));
		unfinished_evaluate_number.setTextColor(Color.parseColor("#94dbde"));
	}

	/**
	 * 停止加载
	 */
	private void onLoad() {
		orderList.stopRefresh();
		orderList.stopLoadMore();
		// 设置刷新时间
		orderList.setRefreshTime("上一页");
	}

	/**
	 * Steps page back before fetching. From page 3 this loads page 2, and from page 1 it reloads
	 * page 1. The shown orders are cleared first, so the page takes their place.
	 */
	@Override
	public void onRefresh() {
		howPage();
		// listVersion is bumped after howPage, so replies for the list being cleared are dropped.
		listVersion++;
		orderLists.clear();
		orderAdpter.notifyDataSetChanged();
		findOrder();
	}

	public void howPage() {
		// Example: page 3 becomes 2; page 1 becomes 0 and is reset to 1.
		page--;
		if (page == 0) {
			page = 1;
		}
	}

	// 加载更多(adapter)
	@Override
	public void onLoadMore() {
		// page advances before the fetch and the list is not cleared, so the reply's rows are
		// appended; an empty or failed reply steps page back through howPage.
		page++;
		findOrder();
	}
}

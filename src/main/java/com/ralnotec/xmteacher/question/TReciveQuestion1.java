/*
 * Shows a paged list of received questions, fetched from "question/findQuestionAll" on a
 * background thread ten rows at a time. The worker thread hands the raw response to handleroen on
 * the main thread. That handler parses the JSON array, appends one map per question to listItem
 * and notifies ProblemAdapter, which renders each map as a row. The shared page counter goes up on
 * each pull-to-load-more and is stepped back when a page can't be fetched, so the next load asks
 * for it again. Tapping a row copies that row's map values into an Intent for QuestionDetail.
 */
package com.ralnotec.xmteacher.question;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.XListView.XListView;
import com.ralnotec.xmteacher.base.BaseActivity;
import com.ralnotec.xmteacher.common.HttpConnection;
import com.ralnotec.xmteacher.utils.Utils;
import com.ralnotec.xmteacher.xutils.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TReciveQuestion1 extends BaseActivity implements
		XListView.IXListViewListener {
	private XListView list;
	private BitmapUtils bitmapUtils;
	private String questionImgUrl;// 问题图片
	private String questionid;// 问题序号
	private String status;// 回答状态
	private String avatar;// 照片连接
	private String uname;// 名字
	private String uphone;// 手机号
	private String credit;// 悬赏学分
	private String questionDate;// 问题时间
	private String question;// 问题描述
	private String total;

	private Handler mHandler;
	private int pageSize;
	int page = 1;
	ProblemAdapter listItemAdapter;
	/**
	 * Rows are only ever appended, so each loaded page lands below the earlier ones and existing
	 * positions keep pointing at the same questions.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	private String response;
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there, the
	 * same thread that binds listItem to the adapter.
	 */
	private Handler handleroen = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// An empty message from search carries no "str", so response becomes "" and the
			// JSONArray parse below throws, reaching the page step-back in the catch.
			response = msg.getData().getString("str", "");

			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(response);
				// An empty array "[]" adds nothing and skips the notify, and page stays advanced
				// because no exception is thrown.
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jObject = jsonArray.getJSONObject(i);
						questionImgUrl = jObject.getString("questionImgUrl");
						questionid = jObject.getString("questionid");

						status = jObject.getString("status");

						avatar = jObject.getString("uavatar");
						uname = jObject.getString("uname");
						uphone = jObject.getString("uphone");
						credit = jObject.getString("reward");
						questionDate = jObject.getString("questionDate");
						question = jObject.getString("questions");
						total = jObject.getString("replyTotal");
						
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("questionImgUrl", questionImgUrl);
						map.put("questionid", questionid);
						map.put("status", status);
						map.put("avatar", avatar);
						map.put("uname", uname);
						map.put("uphone", uphone);
						map.put("questionDate", questionDate);
						// Stored already formatted for display, e.g. a reward of "5" becomes
						// "悬赏5学分". The same text is passed unchanged to the detail screen.
						map.put("credit", "悬赏" + credit + "学分");
						map.put("question", question);
						map.put("total", total + "个人回答");
						listItem.add(map);

					}
					listItemAdapter.notifyDataSetChanged();

				}
			} catch (JSONException e) {
				e.printStackTrace();
				// 空结果：这一页没取到，页码退回，下次重新请求
				if (response.length() == 0) {
					page--;
				}
			}

		}
	};

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		addContentView(R.layout.recive_question_listview);
		setBaseTitle("我收到的问题");

		listItemAdapter = new ProblemAdapter();
		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		ImageButton btn_back = (ImageButton) findViewById(R.id.base_activity_btnLeft);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The reply comes back through the main-thread message queue, so it is handled only after
		// onCreate returns and the list is bound to listItemAdapter.
		search();

		list = (XListView) findViewById(R.id.recive_ListView);
		list.setAdapter(listItemAdapter);
		// 上拉加载设置可用
		list.setPullLoadEnable(true);
		list.setXListViewListener(this);
		mHandler = new Handler();

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent(TReciveQuestion1.this,
						QuestionDetail.class);
						// Positions run one ahead of listItem indices, so a tap at position 1
						// opens listItem index 0.
						it.putExtra("questionImgUrl", listItem
						.get(position - 1)
						.get("questionImgUrl").toString());
						it.putExtra("questionid", listItem.get(
						position - 1).get("questionid")
						.toString());
						it.putExtra("status", listItem
						.get(position - 1).get("status")
						.toString());
						it.putExtra("avatar", listItem
						.get(position - 1).get("avatar")
						.toString());
						it.putExtra("uname", listItem
						.get(position - 1).get("uname")
						.toString());
						it.putExtra("uphone", listItem.get(
						position - 1).get("uphone")
						.toString());
						it.putExtra("credit", listItem.get(
						position - 1).get("credit")
						.toString());
						it.putExtra("questionDate", listItem
						.get(position - 1)
						.get("questionDate").toString());
						it.putExtra("total", listItem
						.get(position - 1).get("total")
						.toString());
						it.putExtra("question", listItem
						.get(position - 1).get("question")
						.toString());
						startActivity(it);
			
			}
		});
	}

	/**
	 * Requests page `page` with 10 rows per page. A null response or no network steps page back,
	 * so the next load-more asks for that page again.
	 */
	public void search() {
		if (Utils.isNetworkAvailable(TReciveQuestion1.this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Set on the worker thread just before the query is built; page 2 gives
					// "page=2&pageSize=10".
					pageSize = 10;
					String result = HttpConnection.executeHttpGet(
							"question/findQuestionAll", "page=" + page
									+ "&pageSize=" + pageSize, null);
					if (result != null) {
						Message msg = Message.obtain();
						System.out.println(result);
						Bundle data = new Bundle();
						data.putString("str", result);
						msg.setData(data);
						handleroen.sendMessage(msg);// 将Message对象发送出去

					} else {
						handleroen.sendEmptyMessage(0);// 空结果交给主线程退回页码
					}

				}
			}).start();

		} else {
			Toast.makeText(TReciveQuestion1.this,
					getString(R.string.net_reminder), Toast.LENGTH_SHORT)
					.show();
			// No request was sent, so page is stepped back here at once rather than through the
			// handler.
			page--;
		}

	}

	/**
	 * Renders listItem rows; getItem returns the position rather than the map, so row data is
	 * always read from listItem directly.
	 */
	class ProblemAdapter extends BaseAdapter {
		

		// 问题页面的适配器
		@Override
		public int getCount() {

			return listItem.size();

		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rooView;
			// A recycled row view is reused when one is given, but its child views are looked up
			// again on every call.
			if (convertView == null) {
				rooView = getLayoutInflater().inflate(
						R.layout.recive_question, null);
			} else {
				rooView = convertView;
			}
			ImageView statu = (ImageView) rooView
					.findViewById(R.id.teach_answer_status);
			ImageView photo = (ImageView) rooView
					.findViewById(R.id.teacher_stu_self_photo);
			TextView name = (TextView) rooView
					.findViewById(R.id.teacher_stu_name);
			TextView phone = (TextView) rooView
					.findViewById(R.id.teacher_stu_phone);
			TextView date = (TextView) rooView
					.findViewById(R.id.teacher_stu_question_date);
			TextView credits = (TextView) rooView
					.findViewById(R.id.teacher_stu_reward_credits);
			TextView description = (TextView) rooView
					.findViewById(R.id.teacher_stu_description);
			TextView acount = (TextView) rooView
					.findViewById(R.id.teach_answer_quantity);

			// Status "1" shows the answered marker and any other value hides it. Both branches are
			// needed because a recycled row keeps its previous visibility.
			if ("1".equals(listItem.get(position).get("status").toString())) {

				statu.setVisibility(View.VISIBLE);

			} else {
				statu.setVisibility(View.GONE);
			}

			if (avatar != null) {
				// The row's avatar value is appended to a fixed image base URL and loaded through
				// the shared BitmapUtils.
				bitmapUtils.display(photo, "http://images.example/Learn/"
						+ listItem.get(position).get("avatar").toString());
			}
			if (uname != null) {
				name.setText(listItem.get(position).get("uname").toString());
			}
			if (uphone != null) {
				phone.setText(listItem.get(position).get("uphone").toString());
			}
			if (credit != null) {
				date.setText(listItem.get(position).get("questionDate")
						.toString());
			}
			if (questionDate != null) {
				credits.setText(listItem.get(position).get("credit").toString());
			}
			if (question != null) {
				description.setText(listItem.get(position).get("question").toString());
			}
			if (total != null) {
				acount.setText(listItem.get(position).get("total").toString());
			}
			return rooView;
		}
	}

	@Override
	public void widgetClick(View v) {
	}

	/**
	 * Stops both the refresh and load-more indicators. It runs right after a load-more request is
	 * dispatched.
	 */
	private void onLoad() {
		list.stopRefresh();
		list.stopLoadMore();
		list.setRefreshTime(" ");
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// After a 2000 ms delay, page advances, the request starts, and the footer is stopped
		// immediately without waiting for the response.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page++;
				search();

				onLoad();
			}
		}, 2000);

	}

}

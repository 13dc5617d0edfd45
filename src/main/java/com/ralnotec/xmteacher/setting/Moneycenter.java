/*
 * Shows the teacher's account figures (balance, unsettled total and cumulative total) and a paged
 * list of payment records. onCreate builds the views, then starts two independent background GET
 * requests. Each worker thread posts the raw response string to a Handler created on the main
 * thread, which parses it and either fills the three text views or appends records to the list
 * adapter. The balance field is shared between setViewData, which writes it, and the withdrawal
 * launch, which passes it on. After a successful withdrawal only the figures are fetched again.
 * pageIndex starts at 1 and only pull-up loading advances it.
 */
package com.ralnotec.xmteacher.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.XListView.XListView;
import com.ralnotec.xmteacher.adapter.PaymentsRecord;
import com.ralnotec.xmteacher.adapter.PaymentsRecordListAdapter;
import com.ralnotec.xmteacher.application.Memory;
import com.ralnotec.xmteacher.base.BaseAgentActivity;
import com.ralnotec.xmteacher.common.HttpConnection;
import com.ralnotec.xmteacher.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户中心
 */
public class Moneycenter extends BaseAgentActivity implements XListView.IXListViewListener {
	
	/**
	 * Ties the Withdraw_cash launch to the check in onActivityResult; any other request code is
	 * ignored there.
	 */
	private static final int REQUESET_CODE = 100;
	ImageView imgbackcenter;
	Button seecard;
	
	TextView current_monthly_balanceTextView;//账户余额
	TextView noClassTotalMoneyTextView;//未结算总金额
	TextView cumulativeTotalTextView;//累计总额
	PaymentsRecordListAdapter mPaymentsRecordListAdapter;//支付记录adapter
	XListView mPaymentsRecordlistView;
	
	
	/**
	 * Holds the last balance parsed by setViewData; it stays 0.0 until a successful response
	 * arrives, so opening the withdrawal screen earlier passes 0.
	 */
	float balance = 0.0f;
	float noClassTotalMoney = 0.0f;
	float cumulativeTotal = 0.0f;
	
	/**
	 * 1-based page number sent with each record query; only onLoadMore increments it, and nothing
	 * in this class resets it.
	 */
	public int pageIndex = 1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** 去除标题栏 */
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.moneycenter);
		
		// initView must run before both requests, because their handlers write into the text views
		// and the adapter it assigns.
		initView();
		findUserMoney();//查询余额
		findUserPaymentsRecordByUserid();//查询支付记录
	}
	
	private void initView() {
		current_monthly_balanceTextView = (TextView) findViewById(R.id.current_monthly_balance);
		noClassTotalMoneyTextView = (TextView) findViewById(R.id.noClassTotalMoney);
		cumulativeTotalTextView = (TextView) findViewById(R.id.cumulativeTotal);
		mPaymentsRecordlistView = (XListView) findViewById(R.id.PaymentsRecordlistView);
		mPaymentsRecordListAdapter = new PaymentsRecordListAdapter(this);
		mPaymentsRecordlistView.setAdapter(mPaymentsRecordListAdapter);
		mPaymentsRecordlistView.setPullLoadEnable(true);
		// Routes the list's pull gestures to onLoadMore and onRefresh in this class.
		mPaymentsRecordlistView.setXListViewListener(this);
		mPaymentsRecordlistView.setPullRefreshEnable(true);
		
		imgbackcenter = (ImageView) findViewById(R.id.imgbackcenter);
		imgbackcenter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		seecard = (Button) findViewById(R.id.seecard);
		seecard.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(Moneycenter.this, Withdraw_cash.class);
				// Passes the float balance under the key "balance" so the withdrawal screen can
				// see the current amount.
				it.putExtra("balance", balance);
				startActivityForResult(it, REQUESET_CODE);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return from this launch triggers the refresh, and the payment list is
		// not reloaded.
		if (requestCode == REQUESET_CODE && resultCode == Activity.RESULT_OK) {
			findUserMoney();//提现成功后 刷新余额
		}
	}

	/**
	 * 查询支付记录
	 */
	private void findUserPaymentsRecordByUserid() {
		if (Utils.isNetworkAvailable(getActivity())) {
			mLoadingDialog.show(this, getString(R.string.loading_tip));
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						
						// Page size is fixed at 10, so a second page sends a query such as
						// page=2&pageSize=10&uid=<current user id>.
						String result = HttpConnection.executeHttpGet("user/findUserPaymentsRecordByUserid", "page=" + pageIndex + "&pageSize=" + 10 + "&uid="
								+ Memory.getCurrentUserId(), null);
						Message msg = Message.obtain();
						// A null result is still posted; the handler treats null as a failure and
						// shows the network toast.
						msg.obj = result;
						handlerFindUserPaymentsRecordByUserid.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		} else {
			Toast.makeText(getActivity(), getString(R.string.net_reminder), Toast.LENGTH_SHORT).show();
		}
	}

	private Handler handlerFindUserPaymentsRecordByUserid = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			mLoadingDialog.dismiss();
			String result = (String) msg.obj;
			if (result != null) {
				try {
					// The response must be a JSON array of record objects; parsed records are
					// appended to whatever the adapter already holds, so pages accumulate.
					JSONArray json = new JSONArray(result);
					// Formats the epoch-millisecond createDate in the device time zone, e.g. a
					// value falling on 5 March at 14:30 becomes "03-05 14:30".
					SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");  
					for (int i = 0; i < json.length(); i++) {
						JSONObject item = json.getJSONObject(i);
					
						PaymentsRecord paymentsRecord = new PaymentsRecord();
						paymentsRecord.rname = item.getString("rname");
						long time = item.getLong("createDate");
						Date date = new Date(time);
						paymentsRecord.createDate = sdf.format(date);
						paymentsRecord.rmoney = item.getString("rmoney");
						paymentsRecord.detail = item.getString("detail");
						paymentsRecord.setRecordType(item.getString("recordType"));
						mPaymentsRecordListAdapter.add(paymentsRecord);
					}
					mPaymentsRecordListAdapter.notifyDataSetChanged();
					// Returning here skips the toast below; a null result or a JSONException falls
					// through to it.
					return;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Toast.makeText(getActivity(), getString(R.string.net_reminder), Toast.LENGTH_SHORT).show();
		};
	};

	private void findUserMoney() {
		if (Utils.isNetworkAvailable(getActivity())) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						
						// utype is always 1 for this request.
						String result = HttpConnection.executeHttpGet("user/findUserMoney", "utype=" + 1 + "&uid=" + Memory.getCurrentUserId(), null);
						Message msg = Message.obtain();
						// The what code tells the handler which case applies: 1 carries the JSON
						// string and 2 means no response.
						if (result != null) {
							msg.obj = result;
							msg.what = 1;
							userInfohandler.sendMessage(msg);
						}
						else{
							msg.what = 2;
							userInfohandler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		} else {
			Toast.makeText(getActivity(), getString(R.string.net_reminder), Toast.LENGTH_SHORT).show();
		}
	}

	private Handler userInfohandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				setViewData((String) msg.obj);
				break;
			case 2:
				Toast.makeText(getActivity(), getString(R.string.net_reminder), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	private void setViewData(String jsonString){
		JSONObject json;
		try {
			json = new JSONObject(jsonString);
			// Success is signalled by errcode being absent or null; any errcode value only shows
			// the generic network toast and leaves the figures unchanged.
			if (json.isNull("errcode")) {
				// 全部金额
				noClassTotalMoney = (float) json.getDouble("noClassTotalMoney");
				cumulativeTotal = (float) json.getDouble("cumulativeTotal");
				balance = (float) json.getDouble("balance");
				// Shows one decimal place with a yuan sign, e.g. 12.36 becomes "￥12.4".
				current_monthly_balanceTextView.setText("￥"+String.format("%.1f", balance));
				noClassTotalMoneyTextView.setText("￥"+String.format("%.1f", noClassTotalMoney));
				cumulativeTotalTextView.setText("￥"+String.format("%.1f", cumulativeTotal));				
			}
			else{
				Toast.makeText(getActivity(), getString(R.string.net_reminder), Toast.LENGTH_SHORT).show();	
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// 上拉加载
	public void onLoadMore() {
		// Runs after a 2 s delay on the main thread. The stop calls end the list's loading
		// indicators right after the request thread starts, without waiting for its response.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pageIndex = pageIndex + 1;
				findUserPaymentsRecordByUserid();
				mPaymentsRecordlistView.stopRefresh();
				mPaymentsRecordlistView.stopLoadMore();
				mPaymentsRecordlistView.setRefreshTime(" ");
			}
		}, 2000);
	}
	
	// 下拉刷新
	public void onRefresh() {
		
	}
	
	/**
	 * Main-thread Handler used only to delay the load-more work.
	 */
	private Handler mHandler = new Handler();
	
}

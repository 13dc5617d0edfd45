/*
 * Shows the details of one order that is in progress. onCreate inflates the layout, binds the
 * views in findView, reads the serialized list under the "isPaying" extra and copies the first
 * item's fields into the text views in setTextView. The back image finishes the activity.
 * updateOrderStatus posts status 5 for that same order on a background thread.
 */
package com.ralnotec.xmteacher.orders;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.base.BaseAgentActivity;
import com.ralnotec.xmteacher.common.HttpConnection;

import java.util.ArrayList;
import java.util.List;

public class IsPayingOrder extends BaseAgentActivity {
	/**
	 * Starts empty and is replaced by the list from the intent; setTextView and updateOrderStatus
	 * read only index 0, so the list must hold at least one item.
	 */
	List<ChoosingItem> mList = new ArrayList<ChoosingItem>();
	private TextView mOrderId;// 订单编号
	private ImageView mBack;
	private TextView mOrderTime;// 下单时间
	private TextView mTotalPrice;// 合计金额
	private TextView mName;// 学生
	private TextView mPhoneNumber;// 手机号
	private TextView mClassAddress;// 学习地点
	private TextView mTeacherName;// 老师姓名
	private TextView mClassName;// 课程名称
	private TextView mClassStyle;// 上课方式
	private TextView mUnitPrice;// 每堂课价格
	private TextView mTotalTime;// 课时
	private TextView mTotalPriceAs;// 费用总计
	private AlertDialog dialog;
	private Button mWatchSchedule;// 查看课表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_ispaying);
		
		// findView must run before setTextView, which writes into the views it binds.
		findView();
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Without extras mList keeps its empty initial value.
		if (extras != null) {
			mList = (List<ChoosingItem>) getIntent().getSerializableExtra(
					"isPaying");
		}
		setTextView();

		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	
	public void updateOrderStatus(){
		// The post runs on a new thread and its return value is discarded, so nothing on screen
		// changes. Status 5 is the code OrderActivity routes to the closed-order screen.
		new Thread(){
			public void run() {
				StringBuilder sBuilder=new StringBuilder();
				sBuilder.append("oid="+mList.get(0).orderId);
				sBuilder.append("&status="+"5");
				HttpConnection.executeHttpPost("order/updateOrderStatus", sBuilder.toString(),null);
			};
		}.start();
	}

	private void findView() {
		mBack = (ImageView) findViewById(R.id.isPaying_back);
		mOrderId = (TextView) findViewById(R.id.orderId);
		mOrderTime = (TextView) findViewById(R.id.orderTime);
		mTotalPrice = (TextView) findViewById(R.id.totalPrice);
		mName = (TextView) findViewById(R.id.order_studetName);
		mPhoneNumber = (TextView) findViewById(R.id.phoneNumber);
		mClassAddress = (TextView) findViewById(R.id.learnAddress);
		mTeacherName = (TextView) findViewById(R.id.teacherName);
		mClassName = (TextView) findViewById(R.id.className);
		mClassStyle = (TextView) findViewById(R.id.classStyle);
		mUnitPrice = (TextView) findViewById(R.id.unitPrice);
		mTotalTime = (TextView) findViewById(R.id.totalTime);
		mTotalPriceAs = (TextView) findViewById(R.id.totalPriceAs);
	}

	private void setTextView() {
		mOrderId.setText(mList.get(0).orderNum);
		mOrderTime.setText(mList.get(0).orderTime);
		// The order's total price fills both mTotalPrice and mTotalPriceAs.
		mTotalPrice.setText(mList.get(0).classPrice);
		mTotalPriceAs.setText(mList.get(0).classPrice);
		mName.setText(mList.get(0).name);
		mPhoneNumber.setText(mList.get(0).phoneNumber);
		mClassAddress.setText(mList.get(0).learnAddress);
		mTeacherName.setText(mList.get(0).teacherName);
		mClassName.setText(mList.get(0).className);
		mClassStyle.setText(mList.get(0).teachStyle);
		mUnitPrice.setText(mList.get(0).unitPrice);
		mTotalTime.setText(mList.get(0).totalTime);
	}
}

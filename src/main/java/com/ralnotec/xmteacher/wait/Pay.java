/*
 * Shows an order's payment summary on a page with no title bar, filled from the first item of the
 * list passed in the intent extra "pay". onCreate binds the views, reads the extra, fills the text
 * views and makes the back image close the page. updateOrderStatus reports a new status for that
 * same first order to the server on a background thread.
 */
package com.ralnotec.xmteacher.wait;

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
import com.ralnotec.xmteacher.orders.ChoosingItem;

import java.util.ArrayList;
import java.util.List;

public class Pay extends BaseAgentActivity{
	private ImageView back;
	private TextView mOrderId, mOrderTime, mTotalPrice, mName, mPhoneNumber,
			mClassAddress, mTeacherName, mClassName, mClassStyle, mUnitPrice,
			mTotalTime, mTotalPriceAs;
	private Button mCheckPaying;
	private AlertDialog dialog;
	List<ChoosingItem> mList = new ArrayList<ChoosingItem>();
	private String mOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pay);
		findView();

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras, mList keeps its empty initial list, and setTextView then has no first
		// item to read.
		if (bundle != null) {
			mList = (List<ChoosingItem>) getIntent().getSerializableExtra(
					"pay");
		}

		setTextView();

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Pay.this.finish();
			}
		});

	}

	/**
	 * Posts to "order/updateOrderStatus" on a new thread so the request stays off the UI thread.
	 * For an orderId of 42 the body is "oid=42&status=5". The reply is discarded, so callers get
	 * no success or failure signal. mList must hold at least one item.
	 */
	public void updateOrderStatus() {
		new Thread() {
			@Override
			public void run() {
				String param = "oid=" + mList.get(0).orderId + "&status=5";
				HttpConnection.executeHttpPost("order/updateOrderStatus",
						param, null);
			}
		}.start();
	}

	private void findView() {
		back = (ImageView) findViewById(R.id.back_pay);
		mOrderId = (TextView) findViewById(R.id.pay_orderId);
		mOrderTime = (TextView) findViewById(R.id.pay_orderTime);
		mTotalPrice = (TextView) findViewById(R.id.pay_totalPrice);
		mName = (TextView) findViewById(R.id.pay_order_studetName);
		mPhoneNumber = (TextView) findViewById(R.id.pay_phoneNumber);
		mClassAddress = (TextView) findViewById(R.id.pay_learnAddress);
		mTeacherName = (TextView) findViewById(R.id.pay_teacherName);
		mClassName = (TextView) findViewById(R.id.pay_className);
		mClassStyle = (TextView) findViewById(R.id.pay_classStyle);
		mUnitPrice = (TextView) findViewById(R.id.pay_unitPrice);
		mTotalTime = (TextView) findViewById(R.id.pay_totalTime);
		mTotalPriceAs = (TextView) findViewById(R.id.pay_totalPriceAs);
	}

	/**
	 * Reads only mList.get(0). The same classPrice appears in both mTotalPrice and mTotalPriceAs.
	 */
	private void setTextView() {
		mOrderId.setText(mList.get(0).orderNum);
		mOrderTime.setText(mList.get(0).orderTime);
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

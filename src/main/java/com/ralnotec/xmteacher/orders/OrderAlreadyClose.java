/*
 * Shows one closed order read-only. onCreate removes the title bar and inflates
 * order_already_close, and findView binds every view. The order list comes from the "close" extra,
 * setTextView fills the texts from its first item, and the back image just finishes.
 */
package com.ralnotec.xmteacher.orders;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.base.BaseAgentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Read-only view of an order whose status is 5 (已关闭). Only the first item of the List<ChoosingItem>
 * extra "close" is shown.
 */
public class OrderAlreadyClose extends BaseAgentActivity {
	private ImageView mBack;
	private TextView mOrderId, mOrderTime, mTotalPrice, mName, mPhoneNumber,
			mClassAddress, mTeacherName, mClassName, mClassStyle, mUnitPrice,
			mTotalTime, mTotalPriceAs;
	/**
	 * Starts empty and is replaced by the extra whenever the intent carries any extras.
	 */
	List<ChoosingItem> mList = new ArrayList<ChoosingItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the window throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_already_close);
		// Views are looked up before setTextView, which writes through these fields.
		findView();

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// Unchecked cast: the extra must be a serialized List whose elements are ChoosingItem.
			mList = (List<ChoosingItem>) getIntent().getSerializableExtra(
					"close");
		}
		setTextView();

		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void findView() {
		// Every id here belongs to the order_already_close layout set in onCreate.
		mBack = (ImageView) findViewById(R.id.close_back);
		mOrderId = (TextView) findViewById(R.id.close_orderId);
		mOrderTime = (TextView) findViewById(R.id.close_orderTime);
		mTotalPrice = (TextView) findViewById(R.id.close_totalPrice);
		mName = (TextView) findViewById(R.id.close_order_studetName);
		mPhoneNumber = (TextView) findViewById(R.id.close_phoneNumber);
		mClassAddress = (TextView) findViewById(R.id.close_learnAddress);
		mTeacherName = (TextView) findViewById(R.id.close_teacherName);
		mClassName = (TextView) findViewById(R.id.close_className);
		mClassStyle = (TextView) findViewById(R.id.close_classStyle);
		mUnitPrice = (TextView) findViewById(R.id.close_unitPrice);
		mTotalTime = (TextView) findViewById(R.id.close_totalTime);
		mTotalPriceAs = (TextView) findViewById(R.id.close_totalPriceAs);
	}

	/**
	 * Both total-price fields show classPrice.
	 */
	private void setTextView() {
		// Every field comes from mList.get(0); later items are ignored.
		mOrderId.setText(mList.get(0).orderNum);
		mOrderTime.setText(mList.get(0).orderTime);
		mTotalPrice.setText(mList.get(0).classPrice);
		mTotalPriceAs.setText(mList.get(0).classPrice);
		mName.setText(mList.get(0).name);
		mPhoneNumber.setText(mList.get(0).phoneNumber);
		mClassAddress.setText(mList.get(0).learnAddress);
		mTeacherName.setText(mList.get(0).teacherName);
		mClassName.setText(mList.get(0).className);
		// The class-style text shows the item's teachStyle.
		mClassStyle.setText(mList.get(0).teachStyle);
		mUnitPrice.setText(mList.get(0).unitPrice);
		// totalTime is shown as stored, with no unit added.
		mTotalTime.setText(mList.get(0).totalTime);
	}
}

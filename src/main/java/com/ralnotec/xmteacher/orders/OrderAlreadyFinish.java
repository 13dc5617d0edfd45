/*
 * Shows one finished order read-only. onCreate removes the title bar and inflates
 * order_already_finish, and findView binds every view. The order list comes from the "finish"
 * extra, setTextView fills the texts from its first item, and the back image just finishes.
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
 * Read-only view of an order whose status is 4 (已结束). Only the first item of the List<ChoosingItem>
 * extra "finish" is shown.
 */
public class OrderAlreadyFinish extends BaseAgentActivity {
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
		setContentView(R.layout.order_already_finish);
		// Views are looked up before setTextView, which writes through these fields.
		findView();

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// Unchecked cast: the extra must be a serialized List whose elements are ChoosingItem.
			mList = (List<ChoosingItem>) getIntent().getSerializableExtra(
					"finish");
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
		// Every id here belongs to the order_already_finish layout set in onCreate.
		mBack = (ImageView) findViewById(R.id.finish_back);
		mOrderId = (TextView) findViewById(R.id.finish_orderId);
		mOrderTime = (TextView) findViewById(R.id.finish_orderTime);
		mTotalPrice = (TextView) findViewById(R.id.finish_totalPrice);
		mName = (TextView) findViewById(R.id.finish_order_studetName);
		mPhoneNumber = (TextView) findViewById(R.id.finish_phoneNumber);
		mClassAddress = (TextView) findViewById(R.id.finish_learnAddress);
		mTeacherName = (TextView) findViewById(R.id.finish_teacherName);
		mClassName = (TextView) findViewById(R.id.finish_className);
		mClassStyle = (TextView) findViewById(R.id.finish_classStyle);
		mUnitPrice = (TextView) findViewById(R.id.finish_unitPrice);
		mTotalTime = (TextView) findViewById(R.id.finish_totalTime);
		mTotalPriceAs = (TextView) findViewById(R.id.finish_totalPriceAs);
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

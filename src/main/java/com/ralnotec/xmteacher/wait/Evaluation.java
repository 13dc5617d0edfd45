/*
 * Shows a read-only order summary on a page with no title bar. onCreate binds the views through
 * findView and takes the order list from the intent extra "evaluation". setTextView then copies
 * the first item's fields into the text views. Tapping the back image closes the page.
 */
package com.ralnotec.xmteacher.wait;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.base.BaseAgentActivity;
import com.ralnotec.xmteacher.orders.ChoosingItem;

import java.util.ArrayList;
import java.util.List;

public class Evaluation extends BaseAgentActivity{
	private ImageView mImage;
	private TextView mOrderId,mOrderTime,mTotalPrice,mName,mPhoneNumber,mClassAddress,
	mTeacherName,mClassName,mClassStyle,mUnitPrice,mTotalTime,mTotalPriceAs;
	private Button mEvaluation;
	List<ChoosingItem> mList = new ArrayList<ChoosingItem>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_evaluation);
		findView();
		

		// When the intent carries no extras, mList keeps the empty list from its initializer.
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle != null){
			mList = (List<ChoosingItem>) getIntent().getSerializableExtra("evaluation");
		}
		
		// Runs after findView so that every text view is bound. It needs at least one item in
		// mList.
		setTextView();

		mImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Evaluation.this.finish();
			}
		});
		
	}
	private void findView(){
		mImage = (ImageView) findViewById(R.id.evaluation_back);
		mOrderId = (TextView) findViewById(R.id.eva_orderId);
		mOrderTime = (TextView) findViewById(R.id.eva_orderTime);
		mTotalPrice = (TextView) findViewById(R.id.eva_totalPrice);
		mName = (TextView) findViewById(R.id.eva_order_studentName);
		mPhoneNumber = (TextView) findViewById(R.id.eva_phoneNumber);
		mClassAddress = (TextView) findViewById(R.id.eva_learnAddress);
		mTeacherName = (TextView) findViewById(R.id.eva_teacherName);
		mClassName = (TextView) findViewById(R.id.eva_className);
		mClassStyle = (TextView) findViewById(R.id.eva_classStyle);
		mUnitPrice = (TextView) findViewById(R.id.eva_unitPrice);
		mTotalTime = (TextView) findViewById(R.id.eva_totalTime);
		mTotalPriceAs = (TextView) findViewById(R.id.eva_totalPriceAs);
	}
	/**
	 * Shows only the first list item. Its classPrice fills both mTotalPrice and mTotalPriceAs.
	 */
	private void setTextView(){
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
